/*
 * Shows one ImageView whose image comes from the style's src attribute and whose click handling
 * comes from the first applied ClickableState. create builds the view and caches the style's four
 * margins. update reloads the image only when the style id has changed, and rewires the click
 * listener on every call. getAnchorPoint copies the cached margins onto whichever anchor type the
 * base class returns. create must run before update or getAnchorPoint, since both rely on the view
 * and margins it sets.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Presenter that shows an icon for an item state and handles clicks on it.
 */
final class ClickableIconStatePresenter extends AbstractViewStatePresenter<ImageView, ClickableState> {
    /**
     * Starts at -1, so the first update always loads the image, provided no real style id is -1.
     */
    private int mCurrentStyleResourceId = -1;

    // These fields define how much margin (in pixels) to apply on each side of the abstract anchor point
    // they were derived from the style defined by the caller.
    private int mMarginLeft;
    private int mMarginTop;
    private int mMarginRight;
    private int mMarginBottom;

    @Override
    public final void create(final Context context){
        mStatePresentation = new ImageView(context, null, mStyleResourceId);

        // The returned array is read in the order left, top, right, bottom.
        final int[] margins = super.getMarginsFromStyle(context, mStyleResourceId);
        mMarginLeft = margins[0];
        mMarginTop = margins[1];
        mMarginRight = margins[2];
        mMarginBottom = margins[3];
    }

    @Override
    public final void update(final Context context){
        super.update(context);

        // When the style is unchanged, both the style lookup and setImageResource are skipped, so
        // repeated updates don't reload the drawable.
        if (mCurrentStyleResourceId != mStyleResourceId) {
            mCurrentStyleResourceId = mStyleResourceId;

            int src = super.getResourceIdFromStyle(context, mCurrentStyleResourceId, android.R.attr.src);
            mStatePresentation.setImageResource(src);
        }

        View.OnClickListener clickListener = null;
        // Only the state at index 0 is read, so listeners on any other applied states are ignored.
        // With no states, the listener stays null and the view is made inert.
        if (super.getStateCount() > 0) {
            final ClickableState state = mStates.valueAt(0);
            clickListener = state.mClickListener;
        }

        mStatePresentation.setOnClickListener(clickListener);
        if (clickListener == null) {
            // If no click listener is provided, this ClickableIconStatePresenter instance shouldn't
            // be clickable or have focus.
            mStatePresentation.setClickable(false);
        }
        // Clickable is only switched off here; a non-null listener turns clicking back on through
        // Android's setOnClickListener. Focus follows the listener in both directions.
        mStatePresentation.setFocusable(clickListener != null);
    }

    @Override
    public final Object getAnchorPoint() {
        final Object anchorPoint = super.getAnchorPoint();
        // Margins are written onto the anchor object on every call. Anchors of any other type are
        // returned without margins.
        if (anchorPoint instanceof AnchorLayout.LayoutParams) {
            ((AnchorLayout.LayoutParams) anchorPoint).setMargins(
                    mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);
        } else if (anchorPoint instanceof RowStateContainer.RowAnchorPoint) {
            ((RowStateContainer.RowAnchorPoint)anchorPoint).mMarginLayoutParams.setMargins(
                    mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);
        }
        return anchorPoint;
    }
}
