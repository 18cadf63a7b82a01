package amazon.fluid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one or more states of a container as a view. A presenter is made by a presenter factory,
 * which sets its style and anchor point; {@link #create} then builds the view once, and
 * {@link #update} refreshes it each time its states change.
 *
 * @param <V> the type of the view
 * @param <S> the type of the states it shows
 */
public abstract class AbstractViewStatePresenter<V extends View, S extends State> {
    /** The view that shows the states; set by create. */
    protected V mStatePresentation;

    /** Theme attribute of the presenter's style, used as the default style of its views. */
    protected int mStyleResourceId;

    /** The applied states, by state id. */
    protected final SparseArray<S> mStates = new SparseArray<>();

    /** Where the container places the view, such as layout params; set by the factory. */
    Object mAnchorPoint;

    /** Builds the view in the presentation context. */
    public abstract void create(Context context);

    /** Shows the applied states; the base gives the view its content description. */
    public void update(final Context context) {
        mStatePresentation.setContentDescription(getContentDescription());
    }

    public Object getAnchorPoint() {
        return mAnchorPoint;
    }

    public final V getStatePresentation() {
        return mStatePresentation;
    }

    public final void setStyleResourceId(final int styleResourceId) {
        mStyleResourceId = styleResourceId;
    }

    public final int getStateCount() {
        return mStates.size();
    }

    public final S getState(final int stateId) {
        return mStates.get(stateId);
    }

    public final boolean isStateApplied(final int stateId) {
        return mStates.indexOfKey(stateId) >= 0;
    }

    /**
     * @return the descriptions of the applied states, joined by ", "
     */
    public CharSequence getContentDescription() {
        final List<CharSequence> descriptions = new ArrayList<>();
        for (int i = 0; i < mStates.size(); i++) {
            if (!TextUtils.isEmpty(mStates.valueAt(i).mContentDescription)) {
                descriptions.add(mStates.valueAt(i).mContentDescription);
            }
        }
        return TextUtils.join(", ", descriptions);
    }

    /**
     * @return the resource that the style named by the theme attribute styleAttr gives attr, or 0
     */
    protected final int getResourceIdFromStyle(final Context context, final int styleAttr, final int attr) {
        final TypedArray a = context.obtainStyledAttributes(null, new int[] {attr}, styleAttr, 0);
        final int resourceId = a.getResourceId(0, 0);
        a.recycle();
        return resourceId;
    }

    /**
     * @return the drawable that the style named by the theme attribute styleAttr gives attr, or null
     */
    protected final Drawable getDrawableFromStyle(final Context context, final int styleAttr, final int attr) {
        final TypedArray a = context.obtainStyledAttributes(null, new int[] {attr}, styleAttr, 0);
        final Drawable drawable = a.getDrawable(0);
        a.recycle();
        return drawable;
    }

    /**
     * @return the margins, in pixels, of the style named by the theme attribute styleAttr: left,
     *         top, right, bottom
     */
    protected final int[] getMarginsFromStyle(final Context context, final int styleAttr) {
        // Sorted by attribute id, as obtainStyledAttributes requires.
        final TypedArray a = context.obtainStyledAttributes(null, new int[] {
                android.R.attr.layout_marginLeft, android.R.attr.layout_marginTop,
                android.R.attr.layout_marginRight, android.R.attr.layout_marginBottom}, styleAttr, 0);
        final int[] margins = new int[4];
        for (int i = 0; i < margins.length; i++) {
            margins[i] = a.getDimensionPixelSize(i, 0);
        }
        a.recycle();
        return margins;
    }
}
