package amazon.fluid.widget;

import android.graphics.Color;

/**
 * Colour helpers for the floating action button.
 */
final class FloatingActionButtonColorUtility {
    private FloatingActionButtonColorUtility() {
    }

    /**
     * @param color an ARGB colour; its alpha is ignored.
     * @return true when the colour's perceived brightness is above the middle of the range.
     */
    static boolean isBrightColored(final int color) {
        final int brightness = (299 * Color.red(color) + 587 * Color.green(color)
                + 114 * Color.blue(color)) / 1000;
        return brightness > 127;
    }
}
