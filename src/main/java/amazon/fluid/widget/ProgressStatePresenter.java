package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/** Displays the current progress shown on the content.  */
class ProgressStatePresenter extends AbstractViewStatePresenter<FrameLayout, State> {

    private static final String LOG_TAG = ProgressStatePresenter.class.getSimpleName();

    private ProgressBar mProgressBar;

    private Drawable mActionProgressDrawable;

    private Drawable mReadyToUseDrawable;

    private int mActionProgressStyle;

    private int mReadyToUseStyle;

    private int mScrimColor;

    /** Used to compile the content descriptions from all of the states */
    private List<String> mContentDescriptions = new ArrayList<>();

    /** The content description that will represent this container's state. */
    private String mContentDescription = "";

    private Resources mResources;

    /** {@inheritDoc} */
    @Override
    public final void create(final Context context) {
        mStatePresentation = new FrameLayout(context);

        // Get our background scrim color
        TypedArray a = context.obtainStyledAttributes(
            null, new int[] { R.attr.f_scrim_color }, mStyleResourceId, 0);
        // Index 0 is f_scrim_color, the only attribute requested; the array must not be read after
        // recycle.
        mScrimColor = a.getColor(0, Color.TRANSPARENT);
        a.recycle();

        // Create our progress bar
        mProgressBar = new ProgressBar(context, null, mStyleResourceId);

        // Position the progress bar at the absolute
        // bottom of the layout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

        // The bar spans the full width and sits on the bottom edge of the frame.
        mStatePresentation.addView(mProgressBar, params);
        // update reads mResources, so create must run first.
        mResources = context.getResources();
    }

    /** {@inheritDoc} */
    @Override
    public final void update(final Context context) {

        // Reset our content description compilation
        mContentDescriptions.clear();

        // Get needed states from state container
        ProgressState progressState = (ProgressState) getState(R.id.f_state_action_progress);
        State readyToUseState = getState(R.id.f_state_ready_to_use);

        // Without a progress state nothing is shown, even if ready-to-use is present. super.update
        // is skipped and mContentDescription keeps the value from the last visible update.
        if (progressState == null) {
            if (readyToUseState == null) {
                // We should be in the gone state, we can't continue
                Log.e(LOG_TAG, "Cannot update a presenter with no badges.");
            } else {
                // We can't have a ready to use state WITHOUT a progress state
                // But also shouldn't have a crash, simply make no changes here
                Log.w(LOG_TAG, "You cannot use ready to use without content progress.");
            }
            // Make sure nothing is showing
            mStatePresentation.setVisibility(View.GONE);

        } else {
            // set visibility to show whatever the case is now.
            mStatePresentation.setVisibility(View.VISIBLE);

            // IF ready to use is present, then it means that we need
            // to change the progress bar to a ready to use design
            // otherwise we should display an action progress
            if (readyToUseState != null) {
                // Each drawable is loaded once per presenter and reused, so a style set after the
                // first load has no effect.
                if (mReadyToUseDrawable == null) {
                    // Grab the drawable from the style and cache it
                    mReadyToUseDrawable = getDrawableFromStyle(context, mReadyToUseStyle,
                            android.R.attr.progressDrawable);
                }
                mProgressBar.setProgressDrawable(mReadyToUseDrawable);

                // Compile the content description for this container layout
                mContentDescriptions.add(mResources.getString(R.string.f_ready_to_use_state_utterance));
                // Ready-to-use drops the scrim that the action progress branch paints behind the
                // bar.
                mStatePresentation.setBackgroundResource(android.R.color.transparent);

            } else {
                // We haven't cached the drawable so grab it from the style
                if (mActionProgressDrawable == null) {
                    // Grab the drawable from the style and cache it
                    mActionProgressDrawable = getDrawableFromStyle(context, mActionProgressStyle,
                            android.R.attr.progressDrawable);
                }
                mProgressBar.setProgressDrawable(mActionProgressDrawable);

                mStatePresentation.setBackgroundColor(mScrimColor);
            }

            // The minimum progress is assumed to be 0.
            mProgressBar.setMax(progressState.getMax());
            // Max is set before progress, because ProgressBar clamps progress to the current max.
            mProgressBar.setProgress(progressState.getProgress());

            // Compile the content description for this container layout
            // Without a positive max there is no percent to read.
            final String progressText = progressState.getProgressAsText();
            if (progressText != null) {
                mContentDescriptions.add(progressText + "%");
            }
            // Ready-to-use gives its utterance followed by the percent, joined by ", "; action
            // progress alone gives just the percent, such as "75%".
            mContentDescription = TextUtils.join(", ", mContentDescriptions);
            super.update(context);
        }
    }

    @Override
    public final CharSequence getContentDescription() {
        // Empty until the first update that shows the presentation.
        return mContentDescription;
    }

    /**
     * Set the action progress style
     * @param styleAttr action progress style
     */
    void setActionProgressStyle(final int styleAttr) {
        // Theme attribute used as the style for the action progress drawable; it must be set
        // before the first update that loads it.
        mActionProgressStyle = styleAttr;
    }

    /**
     * Set the ready to use style
     * @param styleAttr ready to use style
     */
    void setReadyToUseStyle(final int styleAttr) {
        // Theme attribute used as the style for the ready-to-use drawable; it must be set before
        // the first update that loads it.
        mReadyToUseStyle = styleAttr;
    }

    /** {@inheritDoc} */
    @Override
    public final Object getAnchorPoint() {
        Object lp = super.getAnchorPoint();

        // Force the content progress state to fill its parent
        // regardless of the size set in the style of this state
        if (lp instanceof AnchorLayout.LayoutParams) {
            ((AnchorLayout.LayoutParams) lp).height = ViewGroup.LayoutParams.MATCH_PARENT;
            ((AnchorLayout.LayoutParams) lp).width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return lp;
    }
}
