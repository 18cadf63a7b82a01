/*
 * Picks the presenter class and theme style attribute for each badge state shown in a row layout,
 * handing any unlisted state id to the superclass. createPresenter chooses the presenter type;
 * onPresenterCreated then gives progress presenters their two drawable styles, stores the style
 * attribute from getPresenterStyleThemeAttr on the presenter, and reads width, height and anchor
 * region from that style into a RowAnchorPoint. The anchor region is read as an index into
 * RowStateContainer.StateLocation, so the style decides whether a badge lands in the primary,
 * secondary or tertiary container.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** A {@link ViewPresenterFactory} for presenting {@link StateContainer} with a horizontal layout. */
class RowPresenterFactory extends ViewPresenterFactory {

    private static final String LOG_TAG = RowPresenterFactory.class.getSimpleName();

    /**
     * Construct a row presenter factory using the given cache policy
     *
     * @param presenterCachePolicy the cache policy to use
     */
    public RowPresenterFactory(final PresenterCachePolicy presenterCachePolicy) {
        super(presenterCachePolicy);
    }

    @Override
    protected final AbstractViewStatePresenter createPresenter(final Context context,
                                                               final int stateId) {

        AbstractViewStatePresenter abstractViewStatePresenter;
        // Prime gets a presenter that swaps its icon to match the marketplace of its first held
        // state.
        if (stateId == R.id.f_state_prime) {
            abstractViewStatePresenter = new MarketPlaceIconPresenter();
        } else if (stateId == R.id.f_state_hd
            || stateId == R.id.f_state_readable
            || stateId == R.id.f_state_audible
            || stateId == R.id.f_state_downloaded
            || stateId == R.id.f_state_selected) {
            abstractViewStatePresenter = new IconStatePresenter();
        } else if (stateId == R.id.f_state_ready_now) {

            // Ready now is not shown in a row, therefore gone it.
            abstractViewStatePresenter = new GonePresenter();
        } else if (stateId == R.id.f_state_count
                || stateId == R.id.f_state_content_progress
                || stateId == R.id.f_state_new
                || stateId == R.id.f_state_sample
                || stateId == R.id.f_state_saved
                || stateId == R.id.f_state_published_date
                || stateId == R.id.f_state_queued
                || stateId == R.id.f_state_keep) {
            // New, sample, saved, queued and keep get a text presenter here, although
            // getPresenterStyleThemeAttr maps them to the sash style when the base lookup returns
            // 0.
            abstractViewStatePresenter = new TextStatePresenter();
        } else if (stateId == R.id.f_state_cancel
                || stateId == R.id.f_state_play
                || stateId == R.id.f_state_alert
                || stateId == R.id.f_state_retry) {
            abstractViewStatePresenter = new ClickableIconStatePresenter();
        } else if (stateId == R.id.f_state_action_progress
                || stateId == R.id.f_state_ready_to_use) {
            // Both ids share one presenter class, which reads the action progress and ready-to-use
            // states together and switches its bar drawable when ready-to-use is present.
            abstractViewStatePresenter = new ProgressStatePresenter();
        } else {
            // any other states are handed to the super class
            abstractViewStatePresenter = super.createPresenter(context, stateId);
        }

        return abstractViewStatePresenter;
    }

    @Override
    protected final void onPresenterCreated(final Context context,
                                            final AbstractViewStatePresenter presenter,
                                            final int stateId) {
        // The base setup runs first; the row-specific style and anchor point are applied after it.
        super.onPresenterCreated(context, presenter, stateId);

        // Only progress presenters need the two extra style attributes; they are stored now and
        // the drawables are resolved from them later, in the presenter's update.
        if (presenter instanceof ProgressStatePresenter) {
            ProgressStatePresenter progressPresenter = (ProgressStatePresenter) presenter;

            // Set the style of the action progress
            progressPresenter.setActionProgressStyle(R.attr.f_progressPresentationStyle);
            // Set the style of the ready-to-use state
            progressPresenter.setReadyToUseStyle(R.attr.f_readyToUsePresentationStyle);

        }

        // get the style id
        int styleId = getPresenterStyleThemeAttr(stateId);

        // Update our presenter's style id so that the view presentation
        // is created with it.
        presenter.setStyleResourceId(styleId);

        // A zero style is still stored and passed on; the lookups below then fall back to their
        // defaults unless the theme itself sets those attributes.
        if (styleId == 0) {
            Log.w(LOG_TAG, "Style was not found for stateid: " + stateId);
        }

        // styleId is a theme attribute, so it goes in as defStyleAttr with no AttributeSet,
        // leaving the style and the context's theme as the only sources of values.
        TypedArray a = context.obtainStyledAttributes(
                null,
                R.styleable.f_BadgedRowPresentation,
                styleId,
                0);

        // getLayoutDimension yields either a pixel size or the MATCH_PARENT or WRAP_CONTENT
        // constant, so a style may use either form.
        int width = a.getLayoutDimension(
                R.styleable.f_BadgedRowPresentation_android_layout_width,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int height = a.getLayoutDimension(
                R.styleable.f_BadgedRowPresentation_android_layout_height,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The stored integer is an ordinal: 0 is PRIMARY_CONTAINER, 1 SECONDARY_CONTAINER, 2
        // TERTIARY_CONTAINER, and a value outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        RowStateContainer.StateLocation stateLocation =
                RowStateContainer.StateLocation.values()[a.getInt(
                    R.styleable.f_BadgedRowPresentation_f_layout_anchorRegion, 0)];

        // The width, height and location are already copied out, so the array can be released
        // before the params are built.
        a.recycle();

        // Set up a layout params object that centers in the parent view.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        // These params become the anchor point's margin params, which
        // RowStateContainer.anchorPresenter passes to addView on the chosen container.
        lp.gravity = Gravity.CENTER;

        // Set the location point that this presenter
        // should occupy.
        presenter.mAnchorPoint =
                new RowStateContainer.RowAnchorPoint(stateLocation, lp);
    }

    /**
     * The base mapping wins whenever it returns a nonzero attribute; this table is consulted only
     * on 0. For example, if the base returns 0 for f_state_downloaded, the result is
     * f_downloadedPresentationStyle.
     */
    @Override
    public final int getPresenterStyleThemeAttr(final int stateId) {

        // Let the base implementation try first.
        int styleAttr = super.getPresenterStyleThemeAttr(stateId);

        // If its not found check again
        if (styleAttr == 0) {
            if (stateId == R.id.f_state_downloaded) {
                styleAttr = R.attr.f_downloadedPresentationStyle;
            } else if (stateId == R.id.f_state_ready_now) {
                styleAttr = R.attr.f_readyNowPresentationStyle;
            } else if (stateId == R.id.f_state_alert) {
                styleAttr = R.attr.f_alertPresentationStyle;
            } else if (stateId == R.id.f_state_retry) {
                styleAttr = R.attr.f_retryPresentationStyle;
            } else if (stateId == R.id.f_state_cancel) {
                styleAttr = R.attr.f_cancelPresentationStyle;
            } else if (stateId == R.id.f_state_count) {
                styleAttr = R.attr.f_countPresentationStyle;
            } else if (stateId == R.id.f_state_action_progress || stateId == R.id.f_state_ready_to_use) {
                // Both progress ids share the same attribute that onPresenterCreated also sets as
                // the action progress style.
                styleAttr = R.attr.f_progressPresentationStyle;
            } else if (stateId == R.id.f_state_selected) {
                styleAttr = R.attr.f_selectedPresentationStyle;
            } else if (stateId == R.id.f_state_new
                    || stateId == R.id.f_state_sample
                    || stateId == R.id.f_state_saved
                    || stateId == R.id.f_state_queued
                    || stateId == R.id.f_state_keep) {
                styleAttr = R.attr.f_sashPresentationStyle;
            } else if (stateId == R.id.f_state_hd) {
                styleAttr = R.attr.f_hdPresentationStyle;
            } else if (stateId == R.id.f_state_prime) {
                styleAttr = R.attr.f_primePresentationStyle;
            } else if (stateId == R.id.f_state_play) {
                styleAttr = R.attr.f_playPresentationStyle;
            } else if (stateId == R.id.f_state_readable) {
                styleAttr = R.attr.f_readablePresentationStyle;
            } else if (stateId == R.id.f_state_audible) {
                styleAttr = R.attr.f_audiblePresentationStyle;
            } else if (stateId == R.id.f_state_content_progress) {
                styleAttr = R.attr.f_contentProgressPresentationStyle;
            } else if (stateId == R.id.f_state_published_date) {
                styleAttr = R.attr.f_publishedDatePresentationStyle;
            } else {
                // Unmatched ids stay 0, which onPresenterCreated logs as a missing style.
                styleAttr = 0;
            }
        }

        return styleAttr;
    }
}
