package amazon.fluid.widget;

import android.content.Context;

/**
 * Makes the presenters of a container's states. {@link #newPresenter} runs
 * {@link #createPresenter}, then {@link #onPresenterCreated}, which gives the presenter its style
 * from {@link #getPresenterStyleThemeAttr} and its anchor point.
 */
public abstract class AbstractStatePresenterFactory {
    /**
     * @param presenterCachePolicy the policy saying which state ids share a presenter; a subclass
     *                             adds the associations its presenters need
     */
    protected AbstractStatePresenterFactory(final PresenterCachePolicy presenterCachePolicy) {
    }

    /**
     * @return a new, configured presenter for the state id, not yet created
     */
    public final AbstractViewStatePresenter newPresenter(final Context context, final int stateId) {
        final AbstractViewStatePresenter presenter = createPresenter(context, stateId);
        onPresenterCreated(context, presenter, stateId);
        return presenter;
    }

    protected abstract AbstractViewStatePresenter createPresenter(Context context, int stateId);

    /**
     * @return the theme attribute of the style for the state id, or 0 when none is known
     */
    public abstract int getPresenterStyleThemeAttr(int stateId);

    protected abstract void onPresenterCreated(Context context, AbstractViewStatePresenter presenter,
                                               int stateId);
}
