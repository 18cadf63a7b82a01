package amazon.fluid.widget;

import android.content.Context;

/**
 * Base of the factories whose presenters show views. It knows no state by itself: any id gets a
 * presenter that shows nothing, no style and no further setup.
 */
public class ViewPresenterFactory extends AbstractStatePresenterFactory {

    public ViewPresenterFactory(final PresenterCachePolicy presenterCachePolicy) {
        super(presenterCachePolicy);
    }

    @Override
    protected AbstractViewStatePresenter createPresenter(final Context context, final int stateId) {
        return new GonePresenter();
    }

    @Override
    public int getPresenterStyleThemeAttr(final int stateId) {
        return 0;
    }

    @Override
    protected void onPresenterCreated(final Context context,
                                      final AbstractViewStatePresenter presenter,
                                      final int stateId) {
    }
}
