/*
 * Shows the "None" state as an empty View set to GONE in create, so it takes no layout space and
 * draws nothing.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.view.View;

/**
 * Provides the implementation of the "None" state: it will result in a View that should never be
 * visible.
 */
final class GonePresenter extends AbstractViewStatePresenter<View, State> {

    @Override
    public void create(final Context context) {
        mStatePresentation = new View(context);
        mStatePresentation.setVisibility(View.GONE);
    }
}
