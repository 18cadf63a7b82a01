package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

/**
 * Shows a state as a text in the presenter's style: a text state's text, a progress state's
 * percent, or the label of a new, sample, saved, queued or keep state.
 */
final class TextStatePresenter extends AbstractViewStatePresenter<TextView, State> {

    private Resources mResources;

    @Override
    public final void create(final Context context) {
        mStatePresentation = new TextView(context, null, mStyleResourceId);
        mResources = context.getResources();
    }

    @Override
    public final void update(final Context context) {
        if (getStateCount() > 0) {
            // Only the first state is used.
            final State state = mStates.valueAt(0);
            final CharSequence text;
            if (state instanceof ProgressState) {
                // Without a positive max there is no percent to show.
                final String percent = ((ProgressState) state).getProgressAsText();
                text = percent == null ? null
                        : percent + mResources.getString(R.string.f_state_container_percent_sign);
            } else if (state instanceof TextState) {
                text = ((TextState) state).mText;
            } else {
                text = getLabel(state.getStateId());
            }
            mStatePresentation.setText(text);
        }
        super.update(context);
    }

    private CharSequence getLabel(final int stateId) {
        if (stateId == R.id.f_state_new) {
            return mResources.getString(R.string.f_state_container_new);
        } else if (stateId == R.id.f_state_sample) {
            return mResources.getString(R.string.f_state_container_sample);
        } else if (stateId == R.id.f_state_saved) {
            return mResources.getString(R.string.f_state_container_saved);
        } else if (stateId == R.id.f_state_queued) {
            return mResources.getString(R.string.f_state_container_queued);
        } else if (stateId == R.id.f_state_keep) {
            return mResources.getString(R.string.f_state_container_keep);
        }
        return null;
    }
}
