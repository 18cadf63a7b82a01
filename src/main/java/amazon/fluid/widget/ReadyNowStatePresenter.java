package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows an icon and a text line, both bottom-aligned in a horizontal layout. The text falls back
 * to a default string.
 */
final class ReadyNowStatePresenter extends AbstractViewStatePresenter<ViewGroup, State> {

    private TextView mTextPresentation;

    @Override
    public final void create(final Context context) {
        mStatePresentation = new LinearLayout(context, null, mStyleResourceId);

        // The child views use their own theme attributes, not the presenter's style.
        ImageView imagePresentation = new ImageView(context, null, R.attr.f_readyNowPresentationIconStyle);
        LinearLayout.LayoutParams ivLayoutParams= new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ivLayoutParams.gravity = Gravity.BOTTOM;
        imagePresentation.setLayoutParams(ivLayoutParams);
        mStatePresentation.addView(imagePresentation);

        mTextPresentation = new TextView(context, null, R.attr.f_readyNowPresentationTextStyle);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.gravity = Gravity.BOTTOM;
        mTextPresentation.setLayoutParams(textLayoutParams);
        mStatePresentation.addView(mTextPresentation);
    }

    @Override
    public final void update(final Context context) {
        // Grab the latest (first) ready now state, if it exists
        if (getStateCount() > 0) {
            // Only the first state is used.
            State state = mStates.valueAt(0);
            // Note: we set the content description directly as opposed
            // to relying on the container to grab it from states
            mStatePresentation.setContentDescription(state.mContentDescription);

            // Check if our state has text to display
            if (state instanceof TextState) {
                // A state that is not a TextState leaves the text from the previous update in
                // place.
                CharSequence text = ((TextState) state).mText;

                // Check to see if we should use the default text to display or
                // leverage a setting provided by the text state.
                if (TextUtils.isEmpty(text)) {
                    // Null or empty text falls back to the default ready-now string.
                    mTextPresentation.setText(R.string.f_ready_now_state_text);
                } else {
                    mTextPresentation.setText(text);
                }
            }
        }
        // Runs even when there are no states, after the views have been configured.
        super.update(context);
    }
}
