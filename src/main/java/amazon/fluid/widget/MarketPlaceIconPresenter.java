package amazon.fluid.widget;

import amazon.fluid.R;
import amazon.fluid.widget.MarketPlaceMetadata.MarketPlace;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A presenter presents the correct prime icon
 * based on the country
 */
final class MarketPlaceIconPresenter extends AbstractViewStatePresenter<ImageView, MarketPlaceState> {

    /** The current marketplace presentation being displayed */
    private MarketPlace mCurrentMarketplace = MarketPlace.DEFAULT;

    private Resources mResources;

    @Override
    public final void create(final Context context) {
        // The presenter's style supplies both the view's look and the per-marketplace drawables
        // read by getDrawableForMarketPlace.
        mStatePresentation = new ImageView(context, null, mStyleResourceId);
        mStatePresentation.setImageDrawable(getDrawableForMarketPlace(context, mCurrentMarketplace));
        // mResources is only set here, so getContentDescription must not run before create.
        mResources = context.getResources();
    }

    @Override
    public final void update(final Context context) {
        // Grab the latest (first) marketplace state, if it exists
        MarketPlaceState state = null;
        if (getStateCount() > 0) {
            // Only the first state is used; any further states are ignored.
            state = mStates.valueAt(0);
        }

        if (state != null) {
            // Compare the current state's marketplace
            // with what we're currently rendering.
            if (mCurrentMarketplace != state.mMarketPlace) {

                // Update the prime icon with the
                // new marketplace icon
                mCurrentMarketplace = state.mMarketPlace;
                // The drawable is only reloaded when the marketplace changes, so repeated updates
                // with the same marketplace do no style lookups.
                mStatePresentation.setImageDrawable(getDrawableForMarketPlace(context, mCurrentMarketplace));
            }
        } else if (mCurrentMarketplace != MarketPlace.DEFAULT) {

            // If there is no valid marketplace state,
            // render as default.
            mCurrentMarketplace = MarketPlace.DEFAULT;
            mStatePresentation.setImageDrawable(getDrawableForMarketPlace(context, mCurrentMarketplace));
        }
        super.update(context);
    }

    @Override
    public final CharSequence getContentDescription() {
        String contentDescription;
        // Only Spain and France have their own utterance; Japan and DEFAULT share the generic one.
        switch(mCurrentMarketplace){
            case SPAIN:
                contentDescription = mResources.getString(R.string.f_prime_es_state_utterance);
                break;
            case FRANCE:
                contentDescription = mResources.getString(R.string.f_prime_fr_state_utterance);
                break;
            default:
                contentDescription = mResources.getString(R.string.f_prime_state_utterance);
                break;

        }
        return contentDescription;
    }

    private Drawable getDrawableForMarketPlace(final Context context, final MarketPlace marketPlace) {
        return getDrawableFromStyle(context, mStyleResourceId, marketPlace.getStyleAttribute());
    }
}
