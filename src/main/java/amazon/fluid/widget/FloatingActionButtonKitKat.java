/*
 * Pre-API-21 delegate that draws the circle and its shadow with a CircleDrawableWithShadow,
 * installed as the button's background in the constructor. Each setter caches its value, pushes it
 * into the drawable and invalidates the button, but only when the value changes. Getters return
 * the cached values, and the minimum size comes from the drawable.
 */
package amazon.fluid.widget;

import android.graphics.drawable.Drawable;

/**
 * Class used to draw the shadow and the floating action button for versions less than Lollipop.
 */
final class FloatingActionButtonKitKat implements FloatingActionButtonDelegate {
    private FloatingActionButton mFab;

    // our implementation of the CircleDrawable with a shadow
    private CircleDrawableWithShadow mDrawable;

    private float mElevation;     // the elevation value used to draw the shadow.
    private int mDiameter;  // the diameter of the circle
    private int mColor;         // the color of the circle.

    /**
     * Constructs a floating action button that will manage the UI.
     *
     * @param fab the floating action button that needs to be drawn
     */
    public FloatingActionButtonKitKat(final FloatingActionButton fab) {
        mFab = fab;
        mDrawable = new CircleDrawableWithShadow(mFab.getResources());
        // FloatingActionButton doesn't override setBackgroundDrawable, so this reaches View
        // directly instead of looping back through the button's setBackground.
        fab.setBackgroundDrawable(mDrawable);
    }

    @Override
    public void setBackground(final Drawable background) {
        mDrawable.setCustomBackground(background);
    }

    @Override
    public void setElevation(final float height) {
        // Exact float comparison; since mElevation starts at 0, a first call with 0 does nothing.
        if (height != mElevation) {
            mElevation = height;
            mDrawable.setShadowPadding(height);
            mFab.invalidate();
        }
    }

    @Override
    public float getElevation() {
        return mElevation;
    }

    @Override
    public float getShadowPadding() {
        // Shadow padding is the elevation value itself, the same number passed to
        // setShadowPadding.
        return mElevation;
    }

    @Override
    public void setDiameter(final int diameter) {
        if (diameter != mDiameter) {
            mDiameter = diameter;
            // Integer division: a diameter of 41 gives a radius of 20.
            mDrawable.setRadius(diameter / 2);
            mFab.invalidate();
        }
    }

    @Override
    public int getDiameter() {
        return mDiameter;
    }

    @Override
    public void setCircleColor(final int color) {
        // Same change-only rule as the other setters: an unchanged color skips both the drawable
        // update and the invalidate.
        if (color != mColor) {
            mColor = color;
            mDrawable.setColor(color);
            mFab.invalidate();
        }
    }

    @Override
    public int getCircleColor() {
        return mColor;
    }

    @Override
    public float getMinWidth() {
        // Supplies the size FloatingActionButton.onMeasure reports.
        return mDrawable.getMinWidth();
    }

    @Override
    public float getMinHeight() {
        return mDrawable.getMinHeight();
    }
}
