package amazon.fluid.widget;

import android.graphics.drawable.Drawable;

/**
 * Draws the circle of a {@link FloatingActionButton}: its background, colour, diameter, elevation
 * and the size the button measures to. One implementation exists per platform generation.
 */
interface FloatingActionButtonDelegate {
    void setBackground(Drawable background);

    void setElevation(float elevation);

    float getElevation();

    /**
     * @return the room the shadow takes beside the circle.
     */
    float getShadowPadding();

    void setDiameter(int diameter);

    int getDiameter();

    void setCircleColor(int color);

    int getCircleColor();

    float getMinWidth();

    float getMinHeight();
}
