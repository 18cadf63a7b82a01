/*
 * Shows a text label inside a frame for the new, sample, saved, queued and keep states, choosing
 * the string from the id of the first held state. The frame takes the presenter style and the
 * label takes mSashTextStyle, which is read only in create, so setSashTextStyle has effect only
 * when called before it.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

final class SashStatePresenter extends AbstractViewStatePresenter<FrameLayout, State> {

    private TextView mSashText;

    private Resources mResources;

    private int mSashTextStyle;

    @Override
    public final void create(final Context context) {
        // The presenter's style is applied to the presentation,
        // and the sash text style to its text.
        mStatePresentation = new FrameLayout(context, null, mStyleResourceId);
        mSashText = new TextView(context, null, mSashTextStyle);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;

        mStatePresentation.addView(mSashText, lp);

        mResources = context.getResources();
    }

    @Override
    public final void update(final Context context) {
        // The base update runs before the label text is chosen below.
        super.update(context);

        // grab our single state
        if (getStateCount() > 0) {
            int stateId = mStates.valueAt(0).getStateId();
            String sashText = null;
            // Any other state id leaves sashText null, which clears the label.
            if (stateId == R.id.f_state_new) {
                sashText = mResources.getString(R.string.f_state_container_new);
            } else if (stateId == R.id.f_state_sample) {
                sashText = mResources.getString(R.string.f_state_container_sample);
            } else if (stateId == R.id.f_state_saved) {
                sashText = mResources.getString(R.string.f_state_container_saved);
            } else if (stateId == R.id.f_state_queued) {
                sashText = mResources.getString(R.string.f_state_container_queued);
            } else if (stateId == R.id.f_state_keep) {
                sashText = mResources.getString(R.string.f_state_container_keep);
            }

            // With no held state the label keeps whatever text it had.
            mSashText.setText(sashText);
        }
    }

    /**
     * Sets the sash text theme style
     * @param styleAttr style attribute
     */
    final void setSashTextStyle(final int styleAttr) {
        mSashTextStyle = styleAttr;
    }
}
