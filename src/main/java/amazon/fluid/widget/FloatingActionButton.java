/*
 * Draws a floating action button as a plain View. A delegate chosen by API level owns the circle
 * background, its color, diameter, elevation and size, while this class draws a centered icon on
 * top. The constructor reads style attributes and routes the circle settings to the delegate.
 * onMeasure takes its size from the delegate, and onDraw centers the icon at the configured icon
 * size, dimming it when disabled. Accessibility methods report the view as an ImageButton and
 * supply a default spoken text when no content description is set.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;

/**
 * A FloatingActionButton widget to show the FloatingActionButton in the UI.
 */
public class FloatingActionButton extends View {
    // Use composition to hide the UI details of the FloatingActionButton
    private FloatingActionButtonDelegate mFabDelegate;
    private Drawable mIcon;   // the drawable for the fab icon
    /**
     * Icon width and height are in pixels. They are 0 until the constructor sets them, and a zero
     * size draws nothing visible.
     */
    private int mIconWidth;
    private int mIconHeight;
    private Rect mIconBounds = new Rect();
    /**
     * Evaluates to 76 in integer arithmetic; the constructor replaces it with the
     * f_fab_disabled_alpha resource.
     */
    private int mDisabledAlpha = 256 * 3 / 10;   // the alpha of the drawable when this button is disabled.

    /**
     * Constructor for {@link FloatingActionButton}.
     *
     * @param context  The {@link Context} that will host this view
     * @param attrs    The {@link AttributeSet} that should be used to extract the styling information
     * @param defStyle A default style to apply on top of Theme
     */
    public FloatingActionButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // The delegate must exist before the setters below run, because each of them forwards to
        // it. API levels below 21 get the KitKat delegate.
        if (Build.VERSION.SDK_INT < 21) {
            mFabDelegate = new FloatingActionButtonKitKat(this);
        } else {
            mFabDelegate = new FloatingActionButtonLollipop(this);
        }

        int circleColor;
        int diameter;
        final TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.f_FloatingActionButton,
                defStyle,
                0);
        circleColor = attributes.getColor(R.styleable.f_FloatingActionButton_f_circleColor, Color.LTGRAY);
        // The f_diameter value defaults to 40 pixels.
        diameter = attributes.getDimensionPixelSize(R.styleable.f_FloatingActionButton_f_diameter, 40);
        setCircleColor(circleColor);
        setDiameter(diameter);
        setIcon(attributes.getDrawable(R.styleable.f_FloatingActionButton_android_icon));
        setEnabled(attributes.getBoolean(R.styleable.f_FloatingActionButton_android_enabled, true));
        setFloatingActionButtonElevation(attributes.getDimension(R.styleable.f_FloatingActionButton_f_fabElevation, 0));

        // Set the icon size if specified
        final int iconWidth = attributes.getDimensionPixelSize(R.styleable.f_FloatingActionButton_f_iconWidth, 20);
        final int iconHeight = attributes.getDimensionPixelSize(R.styleable.f_FloatingActionButton_f_iconHeight, 20);
        // Both fields are still 0 at this point, so any nonzero size, including the 20-pixel
        // default, is applied. Unlike setIconSize, width and height may differ here.
        if ((mIconWidth != iconWidth) || (mIconHeight != iconHeight)) {
            mIconWidth = iconWidth;
            mIconHeight = iconHeight;
            invalidate();
        }

        // Recycled only after the last attribute read, since a TypedArray can't be used after
        // recycle.
        attributes.recycle();

        final Resources resources = context.getResources();
        mDisabledAlpha = resources.getInteger(R.integer.f_fab_disabled_alpha);
    }

    /**
     * Constructor for {@link FloatingActionButton}.
     *
     * @param context The {@link Context} that will host this view
     * @param attrs   The {@link AttributeSet} that should be used to extract the styling information
     */
    public FloatingActionButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.f_floatingActionButtonStyle);
    }

    /**
     * Constructor for {@link FloatingActionButton}.
     *
     * @param context The {@link Context} that will host this view
     */
    public FloatingActionButton(final Context context) {
        this(context, null);
    }

    /**
     * @return the elevation of the floating action button.
     */
    public float getFloatingActionButtonElevation() {
        return mFabDelegate.getElevation();
    }

    /**
     * Set the elevation of the floating action button.
     *
     * @param elevation the elevation (height) of the floating action button
     */
    public void setFloatingActionButtonElevation(final float elevation) {
        mFabDelegate.setElevation(elevation);
    }

    /**
     * @return the padding of the shadow
     */
    public float getShadowPadding() {
        return mFabDelegate.getShadowPadding();
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The measure specs are ignored: the view is always the delegate's minimum size, truncated
        // to int, so 48.7 becomes 48.
        setMeasuredDimension((int) mFabDelegate.getMinWidth(), (int) mFabDelegate.getMinHeight());
    }

    @Override
    public void onDraw(final Canvas canvas) {
        if (mIcon != null) {
            // Integer halves drop one pixel for odd sizes. For a 56-pixel-wide view with a
            // 20-pixel icon, the bounds run from 18 to 38.
            final int halfIconWidth = mIconWidth / 2;
            final int halfIconHeight = mIconHeight / 2;

            mIconBounds.left = (getWidth() / 2) - halfIconWidth;
            mIconBounds.top = (getHeight() / 2) - halfIconHeight;
            mIconBounds.right = (getWidth() / 2) + halfIconWidth;
            mIconBounds.bottom = (getHeight() / 2) + halfIconHeight;

            mIcon.setBounds(mIconBounds);

            // Alpha is set on every draw, so an enabled change needs only a redraw to show.
            if (!isEnabled()) {
                mIcon.setAlpha(mDisabledAlpha);
            } else {
                mIcon.setAlpha(255);
            }
            mIcon.draw(canvas);
        }
    }

    @Override
    public void setBackground(final Drawable background) {
        // The background is forwarded to the delegate; the KitKat delegate keeps it inside its
        // circle drawable instead of replacing that drawable.
        mFabDelegate.setBackground(background);
    }

    /**
     * Sets the background through the pre-Lollipop {@link View#setBackgroundDrawable(Drawable)} API.
     *
     * @param background the background drawable to set for the button.
     */
    final void setBackgroundInternal(final Drawable background) {
        // Goes straight to View's setter, bypassing the overridden setBackground that forwards to
        // the delegate.
        super.setBackgroundDrawable(background);
    }

    /**
     * Sets the icon for the floating action button.
     *
     * @param icon icon for the fab button.
     */
    private void setIcon(final Drawable icon) {
        // The old icon is detached and its scheduled work cancelled, so it can no longer
        // invalidate or animate this view.
        if (mIcon != null) {
            mIcon.setCallback(null);
            unscheduleDrawable(mIcon);
            mIcon = null;
        }

        if (icon != null) {
            // mutate gives this view its own drawable state, so the alpha set in onDraw doesn't
            // spread to other drawables loaded from the same resource.
            mIcon = icon.mutate();
        }

        invalidate();

        if (mIcon != null) {
            // The callback is attached after mIcon is assigned, so invalidateDrawable recognises
            // the icon and redraws.
            mIcon.setCallback(this);
        }
    }

    /**
     * Sets the icon for the floating action button from a resource id.
     *
     * @param resource resource id for the fab button.
     */
    public void setIcon(final int resource) {
        // Resources.getDrawable throws Resources.NotFoundException for an unknown id.
        final Drawable icon = getContext().getResources().getDrawable(resource);
        setIcon(icon);
    }

    /**
     * Set the circle diameter.
     *
     * @param diameter the diameter of the circle
     */
    public void setDiameter(final int diameter) {
        mFabDelegate.setDiameter(diameter);
    }

    /**
     * Set the icon size.
     *
     * @param newIconSize the size of the icon (in pixels). The height and width of the icon will be set to be the same size
     *                    when using this API.
     */
    public void setIconSize(final int newIconSize) {
        // Forces a square icon and only redraws when the size actually changes. No relayout is
        // needed, because the measured size comes from the delegate and not from the icon.
        if ((mIconWidth != newIconSize) || (mIconHeight != newIconSize)) {
            mIconWidth = newIconSize;
            mIconHeight = newIconSize;
            invalidate();
        }
    }

    /**
     * Get the circle diameter.
     *
     * @return the diameter of the circle
     */
    public int getDiameter() {
        return mFabDelegate.getDiameter();
    }

    /**
     * Set the circle color.
     *
     * @param color the color to make the circle
     */
    public void setCircleColor(final int color) {
        mFabDelegate.setCircleColor(color);
    }

    /**
     * Get the circle color.
     *
     * @return the color of the circle
     */
    public int getCircleColor() {
        return mFabDelegate.getCircleColor();
    }

    @Override
    public void invalidateDrawable(final Drawable drawable) {
        // The icon isn't View's background, so View wouldn't redraw for it on its own; any other
        // drawable goes to the default handling.
        if (drawable == mIcon) {
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports the class name as ImageButton, so accessibility services treat the view as a
        // button.
        event.setClassName(ImageButton.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ImageButton.class.getName());
    }

    @Override
    public void onPopulateAccessibilityEvent(final AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        final CharSequence contentDescription = getContentDescription();
        // The default description string is used when the content description is null or empty.
        if (!TextUtils.isEmpty(contentDescription)) {
            event.getText().add(contentDescription);
        } else {
            event.getText().add(getContext().getResources().getString(R.string.f_floating_action_button_default_content_description));
        }
    }
}
