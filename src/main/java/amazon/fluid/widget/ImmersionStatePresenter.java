/*
 * Shows the readable, audible and content-progress states together in one TextView. The background
 * is the combined or single-state drawable, and the text shows the progress percentage when
 * content progress is applied. The three style attributes must be set through their setters before
 * create, which resolves every drawable id from them once. update then picks a background,
 * rebuilds the content description and finally calls the base update.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link StatePresenter} implementation meant to relate immersion type states (such as audible and
 * readable).
 * The immersion presenter handles either a single state present, or a hybrid immersion and
 * content progress state present. With a content progress state it shows the progress as text.
 */
final class ImmersionStatePresenter extends AbstractViewStatePresenter<TextView, State> {

    /**
     * Set in create and used by update, so update depends on create having run.
     */
    private Resources mResources;

    //Drawable resource ids
    private int mReadableDrawableId = -1;
    /**
     * These ids stay -1 until create resolves them.
     */
    private int mAudibleDrawableId = -1;
    private int mReadableAndContentProgressDrawableId = -1;
    private int mAudibleAndContentProgressDrawableId = -1;
    private int mContentProgressDrawableId = -1;

    /**
     * Cleared and refilled on every update, then joined into mContentDescription.
     */
    private List<String> mContentDescriptions = new ArrayList<>();
    private String mContentDescription = "";

    //Used to get the resource ids of drawables based on styles.
    private int mAudibleStyleAttr = -1;
    /**
     * These attributes stay -1 until their setters are called; CoverPresenterFactory sets all
     * three.
     */
    private int mReadableStyleAttr = -1;
    private int mContentProgressStyleAttr = -1;

    @Override
    public void create(final Context context) {
        mStatePresentation = new TextView(context, null, mStyleResourceId);
        mReadableDrawableId =
                getResourceIdFromStyle(context, mReadableStyleAttr, android.R.attr.src);
        mAudibleDrawableId =
                getResourceIdFromStyle(context, mAudibleStyleAttr, android.R.attr.src);
        mReadableAndContentProgressDrawableId =
                getResourceIdFromStyle(context, mContentProgressStyleAttr, R.attr.f_readableAndContentProgressDrawable);
        mAudibleAndContentProgressDrawableId =
                getResourceIdFromStyle(context, mContentProgressStyleAttr, R.attr.f_audibleAndContentProgressDrawable);
        mContentProgressDrawableId =
                getResourceIdFromStyle(context, mContentProgressStyleAttr, R.attr.f_contentProgressDrawable);

        mResources = context.getResources();
    }

    @Override
    public void update(final Context context) {
        // Clear the content descriptions so they can be rebuilt.
        mContentDescriptions.clear();

        //If the content progress state is present, show the progress text and the background
        //matching the immersion state. Otherwise clear the text and show the immersion state's
        //background.
        if (isStateApplied(R.id.f_state_content_progress)) {
            //Set the text on the view and apply the correct backgroundResource based on the state,
            ProgressState progressState = (ProgressState) getState(R.id.f_state_content_progress);
            // The shown text is the progress text followed by the f_state_container_percent_sign
            // string; the same text is also the first description entry. Without a positive max
            // there is no percent, so no text and no entry.
            final String progressText = progressState.getProgressAsText();
            String progressValue = progressText == null ? null
                    : progressText + mResources.getString(R.string.f_state_container_percent_sign);
            mStatePresentation.setText(progressValue);
            if (progressValue != null) {
                mContentDescriptions.add(progressValue);
            }

            // When both readable and audible are applied, readable is chosen.
            if (isStateApplied(R.id.f_state_readable)) {
                mStatePresentation.setBackgroundResource(mReadableAndContentProgressDrawableId);
                mContentDescriptions.add(mResources.getString(R.string.f_readable_state_utterance));
            } else if (isStateApplied(R.id.f_state_audible)) {
                mStatePresentation.setBackgroundResource(mAudibleAndContentProgressDrawableId);
                mContentDescriptions.add(mResources.getString(R.string.f_audible_state_utterance));
            } else { //Default to showing just the content progress background
                // With progress alone, no state utterance is added, so the description is just the
                // progress text.
                mStatePresentation.setBackgroundResource(mContentProgressDrawableId);
            }
        } else {
            // Without progress the text is cleared. If neither readable nor audible is applied,
            // the background isn't touched and the description ends up empty.
            mStatePresentation.setText(null);
            if (isStateApplied(R.id.f_state_readable)) {
                mStatePresentation.setBackgroundResource(mReadableDrawableId);
                mContentDescriptions.add(mResources.getString(R.string.f_readable_state_utterance));
            } else if (isStateApplied(R.id.f_state_audible)) {
                mStatePresentation.setBackgroundResource(mAudibleDrawableId);
                mContentDescriptions.add(mResources.getString(R.string.f_audible_state_utterance));
            }
        }
        // Entries are joined with ", ": progress plus readable gives the progress text, a comma,
        // then the readable utterance.
        mContentDescription = TextUtils.join(", ", mContentDescriptions);
        // Runs after the text, background and description have been set for this update.
        super.update(context);
    }

    @Override
    public CharSequence getContentDescription() {
        // Returns the string built by the most recent update, or an empty string before the first
        // one.
        return mContentDescription;
    }

    /**
     * Sets the attr resource id that will be used to get the audible resource from the host.
     * @param audibleStyleAttr the style attribute for the audible state
     */
    public void setAudibleStyleAttr(final int audibleStyleAttr) {
        // Only stores the value; it takes effect when create resolves the drawables.
        mAudibleStyleAttr = audibleStyleAttr;
    }

    /**
     * Sets the attr resource id that will be used to get the readable resource from the host.
     * @param readableStyleAttr the style attribute for the readable state
     */
    public void setReadableStyleAttr(final int readableStyleAttr) {
        mReadableStyleAttr = readableStyleAttr;
    }

    /**
     * Sets the style that will be used to get the progress resources from the host.
     * @param progressStyleAttr the style attribute for the content progress state
     */
    public void setContentProgressStyleAttr(final int progressStyleAttr) {
        mContentProgressStyleAttr = progressStyleAttr;
    }
}
