/*
 * Maps cover state ids to presenter classes and to theme style attributes, then configures each
 * new presenter. createPresenter chooses the class, falling back to the base factory for unknown
 * ids. onPresenterCreated sets the sub-style attributes that progress, immersion and sash
 * presenters need. It then resolves the main style through getPresenterStyleThemeAttr and gives
 * the presenter an AnchorLayout.LayoutParams built from that style. The constructor registers two
 * state groups with the shared cache policy.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.util.Log;

/**
 * StateContainer factory responsible for creating instances of {@link AbstractViewStatePresenter}
 * for covers.
 */
class CoverPresenterFactory extends ViewPresenterFactory {
    private static final String LOG_TAG = CoverPresenterFactory.class.getSimpleName();

    public CoverPresenterFactory(final PresenterCachePolicy cachePolicy){
        // The associations are added to the policy object passed in, so anyone else holding that
        // policy sees them too. The sash group lists sample, saved and new but not queued or keep,
        // although all five get a SashStatePresenter below.
        super(cachePolicy);
        //Add cache associations for sash states
        cachePolicy.addAssociation(R.id.f_state_sample,  R.id.f_state_saved, R.id.f_state_new);
        //Add cache associations for immersion states
        cachePolicy.addAssociation(R.id.f_state_readable,  R.id.f_state_audible, R.id.f_state_content_progress);
    }

    @Override
    protected final AbstractViewStatePresenter createPresenter(final Context context, final int stateId) {
        // Each id appears in exactly one branch, so the order of the checks doesn't change the
        // result.
        AbstractViewStatePresenter presenter;
        if (stateId == R.id.f_state_prime) {
            presenter = new MarketPlaceIconPresenter();
        } else if (stateId == R.id.f_state_hd ||
                   stateId == R.id.f_state_selected ||
                   stateId == R.id.f_state_downloaded) {
            presenter = new IconStatePresenter();
        } else if (stateId == R.id.f_state_ready_now) {
            presenter = new ReadyNowStatePresenter();
        } else if (stateId == R.id.f_state_sample ||
                   stateId == R.id.f_state_saved ||
                   stateId == R.id.f_state_new ||
                   stateId == R.id.f_state_queued ||
                   stateId == R.id.f_state_keep) {
            presenter = new SashStatePresenter();
        } else if (stateId == R.id.f_state_readable ||
                   stateId == R.id.f_state_audible ||
                   stateId == R.id.f_state_content_progress) {
            presenter = new ImmersionStatePresenter();
        } else if (stateId == R.id.f_state_cancel ||
                   stateId == R.id.f_state_play ||
                   stateId == R.id.f_state_alert ||
                   stateId == R.id.f_state_retry) {
            presenter = new ClickableIconStatePresenter();
        } else if (stateId == R.id.f_state_count ||
                   stateId == R.id.f_state_published_date) {
            presenter = new TextStatePresenter();
        } else if (stateId == R.id.f_state_action_progress ||
                   stateId == R.id.f_state_ready_to_use) {
            presenter = new ProgressStatePresenter();
        } else{
            // Ids not listed here get whatever presenter the base factory makes;
            // onPresenterCreated still gives them a style and anchor point.
            presenter = super.createPresenter(context, stateId);
        }
        return presenter;
    }

    /**
     * Returns the default style theme attribute for the given state, used for the creation
     * of an AnchorPoint. Returns 0 if no style is known for the state.
     */
    @Override
    public final int getPresenterStyleThemeAttr(final int stateId){
        // The base class answer takes priority, and the cover table is consulted only when it
        // returns 0. For example, f_state_queued with a base result of 0 resolves to
        // f_sashPresentationStyle. An id matched by neither stays 0.
        int styleId = super.getPresenterStyleThemeAttr(stateId);
        if (styleId == 0) {
            if (stateId == R.id.f_state_hd) {
                styleId = R.attr.f_hdPresentationStyle;
            } else if (stateId == R.id.f_state_prime) {
                styleId = R.attr.f_primePresentationStyle;
            } else if (stateId == R.id.f_state_selected) {
                styleId = R.attr.f_selectedPresentationStyle;
            } else if (stateId == R.id.f_state_sample ||
                       stateId == R.id.f_state_saved ||
                       stateId == R.id.f_state_new ||
                       stateId == R.id.f_state_queued ||
                       stateId == R.id.f_state_keep) {
                styleId = R.attr.f_sashPresentationStyle;
            } else if (stateId == R.id.f_state_content_progress ||
                       stateId == R.id.f_state_readable ||
                       stateId == R.id.f_state_audible) {
                styleId = R.attr.f_immersionPresentationStyle;
            } else if (stateId == R.id.f_state_cancel) {
                styleId = R.attr.f_cancelPresentationStyle;
            } else if (stateId == R.id.f_state_play) {
                styleId = R.attr.f_playPresentationStyle;
            } else if (stateId == R.id.f_state_alert) {
                styleId = R.attr.f_alertPresentationStyle;
            } else if (stateId == R.id.f_state_retry) {
                styleId = R.attr.f_retryPresentationStyle;
            } else if (stateId == R.id.f_state_count) {
                styleId = R.attr.f_countPresentationStyle;
            } else if (stateId == R.id.f_state_action_progress ||
                       stateId == R.id.f_state_ready_to_use) {
                styleId = R.attr.f_progressPresentationStyle;
            } else if (stateId == R.id.f_state_downloaded) {
                styleId = R.attr.f_downloadedPresentationStyle;
            } else if (stateId == R.id.f_state_ready_now) {
                styleId = R.attr.f_readyNowPresentationStyle;
            } else if (stateId == R.id.f_state_published_date) {
                styleId = R.attr.f_publishedDatePresentationStyle;
            }
        }
        return styleId;
    }

    @Override
    protected final void onPresenterCreated(final Context context, final AbstractViewStatePresenter presenter, final int stateId) {
        // Base setup runs first, and the cover-specific settings are applied on top of it.
        super.onPresenterCreated(context, presenter, stateId);

        // ImmersionStatePresenter.create resolves its drawables from these attributes, so they
        // must be set before that presenter's create runs.
        if (presenter instanceof ProgressStatePresenter) {
            ProgressStatePresenter progressStatePresenter = (ProgressStatePresenter) presenter;
            progressStatePresenter.setActionProgressStyle(R.attr.f_progressPresentationStyle);
            progressStatePresenter.setReadyToUseStyle(R.attr.f_readyToUsePresentationStyle);
        } else if (presenter instanceof ImmersionStatePresenter) {
            ImmersionStatePresenter immersionStatePresenter = (ImmersionStatePresenter)presenter;
            immersionStatePresenter.setAudibleStyleAttr(R.attr.f_audiblePresentationStyle);
            immersionStatePresenter.setReadableStyleAttr(R.attr.f_readablePresentationStyle);
            immersionStatePresenter.setContentProgressStyleAttr(R.attr.f_contentProgressPresentationStyle);
        } else if (presenter instanceof SashStatePresenter) {
            SashStatePresenter sashStatePresenter = (SashStatePresenter) presenter;
            sashStatePresenter.setSashTextStyle(R.attr.f_sashTextPresentationStyle);
        }

        // Uses the same lookup for every presenter, including those made by the base factory in
        // createPresenter.
        int styleId = getPresenterStyleThemeAttr(stateId);
        presenter.setStyleResourceId(styleId);
        // A missing style doesn't stop creation: the presenter receives 0, the layout params are
        // built from 0, and only a warning is logged.
        if (styleId == 0) {
            Log.w(LOG_TAG, "Style was not found for stateid: " + stateId);
        }

        // ClickableIconStatePresenter.getAnchorPoint later writes its margins onto this same
        // LayoutParams object.
        final AnchorLayout.LayoutParams params = new AnchorLayout.LayoutParams(context, styleId);
        presenter.mAnchorPoint = params;
    }
}
