package amazon.fluid.widget;

import android.content.Context;
import android.widget.ImageView;

/** Shows a state as an icon: an ImageView in the presenter's style, which gives its image. */
final class IconStatePresenter extends AbstractViewStatePresenter<ImageView, State> {

    @Override
    public final void create(final Context context) {
        mStatePresentation = new ImageView(context, null, mStyleResourceId);
    }
}
