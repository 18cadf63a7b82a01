/*
 * API 21+ delegate: the circle is an oval GradientDrawable of the circle colour, installed as the
 * button's background, and the shadow is the platform's own, cast by the view's real elevation
 * around that oval outline. The button measures to the diameter.
 */
package amazon.fluid.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Class used to draw the floating action button from Lollipop on.
 */
final class FloatingActionButtonLollipop implements FloatingActionButtonDelegate {
    private final FloatingActionButton mFab;
    private final GradientDrawable mCircle = new GradientDrawable();

    private int mDiameter;  // the diameter of the circle
    private int mColor;     // the color of the circle.

    /**
     * Constructs a delegate that draws the given button.
     *
     * @param fab the floating action button that needs to be drawn
     */
    public FloatingActionButtonLollipop(final FloatingActionButton fab) {
        mFab = fab;
        mCircle.setShape(GradientDrawable.OVAL);
        mCircle.setColor(mColor);
        fab.setBackgroundInternal(mCircle);
    }

    /**
     * A background given by the caller is shown in place of the circle; null brings the circle back.
     */
    @Override
    public void setBackground(final Drawable background) {
        mFab.setBackgroundInternal(background != null ? background : mCircle);
    }

    @Override
    public void setElevation(final float elevation) {
        mFab.setElevation(elevation);
    }

    @Override
    public float getElevation() {
        return mFab.getElevation();
    }

    @Override
    public float getShadowPadding() {
        // The platform draws the shadow outside the view's bounds, so it takes no room.
        return 0;
    }

    @Override
    public void setDiameter(final int diameter) {
        if (diameter != mDiameter) {
            mDiameter = diameter;
            mFab.requestLayout();
        }
    }

    @Override
    public int getDiameter() {
        return mDiameter;
    }

    @Override
    public void setCircleColor(final int color) {
        if (color != mColor) {
            mColor = color;
            mCircle.setColor(color);
            mFab.invalidate();
        }
    }

    @Override
    public int getCircleColor() {
        return mColor;
    }

    @Override
    public float getMinWidth() {
        return mDiameter;
    }

    @Override
    public float getMinHeight() {
        return mDiameter;
    }
}
