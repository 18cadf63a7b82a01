/*
 * Draws a filled circle, or a custom drawable clipped to a circle, inset from its bounds by the
 * shadow padding, with a radial shadow beneath it while enabled and a stroked outline while
 * focused. The drawable state read in draw picks the look: disabled fades the fill to a fixed
 * alpha, while pressed or hovered tints it with a PorterDuff filter that lightens dark fills and
 * darkens bright ones. The shadow path and gradient are cached and rebuilt only after the bounds
 * or shadow padding change. Colors and sizes come from resources at construction.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

final class CircleDrawableWithShadow extends Drawable {

    /**
     * Always 0.7 of the shadow padding, kept in step by setShadowPadding.
     */
    private float mShadowSize;
    private final int mShadowStartColor;
    private final int mShadowEndColor;
    private final int mPressedDarkenColor;
    private final int mHoverDarkenColor;
    private final int mPressedLightenColor;
    private final int mHoverLightenColor;
    private final int mDisabledAlpha;

    private Paint mPaint;
    private Path mClipPath;
    private Paint mFocusPaint;
    private Paint mShadowPaint;
    private float mShadowPadding;
    private float mRadius;

    private Drawable mCustomBackground;

    private final RectF mButtonBounds;
    private Path mCircularShadowPath;
    /**
     * Set on bounds or shadow-padding changes; draw rebuilds the shadow path, gradient and button
     * bounds while it is true.
     */
    private boolean mDirty = true;

    public CircleDrawableWithShadow(Resources resources)
    {
        mShadowStartColor = resources.getColor(R.color.f_fab_shadow_start_color);
        mShadowEndColor = resources.getColor(R.color.f_fab_shadow_end_color);
        mPressedDarkenColor = resources.getColor(R.color.f_fab_pressed_darken);
        mHoverDarkenColor = resources.getColor(R.color.f_fab_hover_darken);
        mPressedLightenColor = resources.getColor(R.color.f_fab_pressed_lighten);
        mHoverLightenColor = resources.getColor(R.color.f_fab_hover_lighten);
        mDisabledAlpha = resources.getInteger(R.integer.f_fab_disabled_alpha);
        // The padding field already holds 0, so this call changes nothing and mDirty keeps its
        // initial true.
        setShadowPadding(0);
        setRadius(0);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setColor(0xFFFFFFFF);

        mClipPath = new Path();

        mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mFocusPaint.setColor(resources.getColor(R.color.f_fab_focus_outline));
        mFocusPaint.setStrokeWidth(resources.getDimensionPixelSize(R.dimen.f_fab_focus_stroke_width));
        mFocusPaint.setStyle(Paint.Style.STROKE);

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setDither(true);

        mButtonBounds = new RectF();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);  
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);       
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mDirty = true;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;  
    }

    public void setCustomBackground(Drawable drawable)
    {
        mCustomBackground = drawable;
    }

    public void setColor(int color)
    {
        mPaint.setColor(color);
    }

    public void setRadius(float radius)
    {
      // The radius feeds only getMinWidth and getMinHeight; the drawn circle's size comes from the
      // bounds.
      mRadius = radius;
    }

    public void setShadowPadding(float padding)
    {
        // Equal values return early, so repeated calls do not force a rebuild or redraw.
        if (padding != mShadowPadding) {
            mShadowPadding = padding;
            mShadowSize = (padding * 0.7f);
            mDirty = true;

            invalidateSelf();
        }
    }

    public float getShadowPadding()
    {
        return mShadowPadding;
    }

    final float getMinWidth()
    {
        // A radius of 28 with shadow padding 6 needs 2 * (28 + 6) = 68 pixels.
        return 2 * (mRadius + mShadowPadding);
    }

    final float getMinHeight()
    {
        return 2 * (mRadius + mShadowPadding);
    }

    @Override
    public void draw(Canvas canvas) {

        final int[] stateList = getState();
        boolean enabled = false;
        boolean pressed = false;
        boolean focused = false;
        boolean hovered = false;

        // Only the four states this drawable reacts to are noted; a state absent from the list
        // stays false.
        for (int i = 0; i < stateList.length; i++) {
            switch (stateList[i]) {
                case android.R.attr.state_enabled:
                    enabled = true;
                    break;
                case android.R.attr.state_pressed:
                    pressed = true;
                    break;
                case android.R.attr.state_focused:
                    focused = true;
                    break;
                case android.R.attr.state_hovered:
                    hovered = true;
                default:
                    // skip any state we don't care about
                    break;
            }
        }

        final Rect bounds = getBounds();


        if (mDirty)
        {
            // Setup and cache the shadow
            final float shadowStartOffsetX = bounds.width() / 2;
            // The shadow circle spans the full bounds width and sits with its bottom on the bounds
            // bottom; bounds 100 wide and 110 tall give centre (50, 60) and radius 50, with width
            // halved in integer arithmetic.
            final float shadowStartOffsetY = bounds.height() - (bounds.width() / 2);

            // The button circle is inset by the shadow padding on every side, leaving room for the
            // shadow.
            mButtonBounds.set(bounds.left + mShadowPadding, bounds.top + mShadowPadding, bounds.right - mShadowPadding, bounds.bottom - mShadowPadding);

            if (mCircularShadowPath == null)
            {
                mCircularShadowPath = new Path();
            }
            else
            {
                // Reused rather than reallocated on later rebuilds.
                mCircularShadowPath.reset();
            }

            mCircularShadowPath.addCircle(shadowStartOffsetX, shadowStartOffsetY, bounds.width() / 2, Path.Direction.CW);
            mCircularShadowPath.close();

            // Use a ratio derived from the radius and the shadow size + the radius
            // to determine the shadow's inner-most color stop location.
            final float average = (mButtonBounds.width() / 2) * 0.9f;
            // With bounds 100 wide and shadow padding 10, the shadow size is 7 and the button
            // radius 40, so average is 36 and the ratio 36/47 ≈ 0.77; the start color holds to
            // that point, then fades to the end color at radius 47, and CLAMP keeps the end color
            // out to the path's radius.
            final float distanceRatio = average / ((mButtonBounds.width() / 2) + mShadowSize);
            mShadowPaint.setShader(new RadialGradient(shadowStartOffsetX, shadowStartOffsetY,
                    mButtonBounds.width() / 2 + mShadowSize, new int[]{mShadowStartColor, mShadowStartColor, mShadowEndColor}, new float[]{0.0f, distanceRatio, 1.0f},
                    Shader.TileMode.CLAMP));

            mDirty = false;
        }

        final int count = canvas.save();
        if (enabled)
        {
            // Shifts the shadow down by padding minus size, 0.3 of the padding, so it shows below
            // the button; padding 10 moves it 3 pixels.
            canvas.translate(0, (mShadowPadding - mShadowSize));
            canvas.drawPath(mCircularShadowPath, mShadowPaint);
        }
        canvas.restoreToCount(count);

        // Dark fills are tinted with the lighten colors in LIGHTEN mode and bright fills with the
        // darken colors in DARKEN mode, keeping the tint visible.
        final boolean lighten = !FloatingActionButtonColorUtility.isBrightColored(mPaint.getColor());
        final PorterDuff.Mode filterMode = lighten ? PorterDuff.Mode.LIGHTEN : PorterDuff.Mode.DARKEN;
      
        // Reset each draw so a tint or fade chosen for an earlier state does not carry into this
        // one.
        mPaint.setColorFilter(null);
        mPaint.setAlpha(255);
        
        // Disabled wins over pressed and hovered, and pressed wins over hovered.
        if (!enabled)
        {
            // Just fade out the kitchen sink.
            mPaint.setAlpha(mDisabledAlpha);
        }
        else if (pressed)
        {
          mPaint.setColorFilter(new PorterDuffColorFilter(lighten ? mPressedLightenColor : mPressedDarkenColor, filterMode));
        }
        else if (hovered)
        {
          mPaint.setColorFilter(new PorterDuffColorFilter(lighten ? mHoverLightenColor : mHoverDarkenColor, filterMode));
        }

        if (mCustomBackground != null) {

            // Rebuilt each draw from the button bounds, so it follows bound changes without
            // waiting on mDirty.
            mClipPath.reset();
            mClipPath.addCircle(mButtonBounds.centerX(), mButtonBounds.centerY(), mButtonBounds.width()/2, Path.Direction.CW);
            final int clipCount = canvas.save();
            canvas.clipPath(mClipPath);

            // The float button bounds are truncated to whole pixels for the custom drawable.
            mCustomBackground.setBounds((int)mButtonBounds.left, (int)mButtonBounds.top, (int)mButtonBounds.right, (int)mButtonBounds.bottom);
            mCustomBackground.draw(canvas);
            canvas.restoreToCount(clipCount);
        
        }else{

            canvas.drawCircle((mButtonBounds.left + mButtonBounds.right)/2, (mButtonBounds.top + mButtonBounds.bottom)/2, mButtonBounds.width()/2, mPaint);
        }

        if (focused)
        {
            // Drawn last so the outline sits over the fill or custom background, centred on the
            // circle's edge.
            canvas.drawCircle((mButtonBounds.left + mButtonBounds.right)/2, (mButtonBounds.top + mButtonBounds.bottom)/2, mButtonBounds.width()/2, mFocusPaint);
        }
    }

    @Override
    public boolean isStateful() {
        // True so the framework delivers state changes to setState, which draw depends on.
        return true;
    }

    @Override
    public boolean setState(int[] stateSet) {
        boolean result = super.setState(stateSet);
        if(mCustomBackground != null) {
            // Forwarded so a stateful custom background tracks the same pressed and focused
            // states.
            mCustomBackground.setState(stateSet);
        }
        // Invalidated on every call, even when no state changed, since draw reads the state
        // afresh.
        invalidateSelf();
        return result;
    }
}
