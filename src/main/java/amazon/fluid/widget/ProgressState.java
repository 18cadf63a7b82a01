package amazon.fluid.widget;

import android.util.Log;

/** Represents the state of how much of the content is displayed on screen */
public class ProgressState extends State {

    private static final String LOG_TAG = ProgressState.class.getSimpleName();

    // Current progress as a value between 0 and mMax.
    private int mProgress;

    // Represents the maximum capacity of the progress indicator.
    private int mMax;

    public int getMax() {
        return mMax;
    }

    public void setMax(final int max) {
        mMax = max;
    }

    public void setProgress(final int progress) {
        mProgress = progress;
    }

    /**
     * Returns a value between 0 and mMax to indicate
     * how much of the content has been shown.
     * @return mProgress
     */
    public int getProgress() {
        return mProgress;
    }

    /** Generate a value for the content progress state  as a percent. '75' = 75% */
    public final String getProgressAsText() {
        int progress = getProgress();
        // Held as a float so the division below is not integer division.
        float max    = getMax();

        // Check to see if the max has been set
        if (max > 0) {

            // Grab the current progress as a percent.
            float progressAsPercent = (progress / max) * 100;
            // The cast truncates rather than rounds: progress 2 of max 3 gives 66.67, shown as
            // "66". Progress above max gives values over 100.
            return String.format("%d", (int) progressAsPercent);
        } else {
            // Without a positive max the progress cannot be
            // resolved to a percentage.
            Log.e(LOG_TAG, "Cannot resolve progress to a value for the content progress state (progress="
                    + progress + ", max=" + max + ")");
        }

        // Reached only when max is zero or negative.
        return null;
    }
}
