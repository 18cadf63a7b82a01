/*
 * Renders container states as badge views over a cover inside an AnchorLayout. The constructor
 * builds a state factory and a transaction manager, reuses one presenter factory per Context, and
 * themes a presentation context with the container's style. Pending state transactions are
 * completed at the start of both measure and layout, so the children being sized and placed
 * include any presenter views those transactions bring. Presenter views are added using their
 * anchor point as layout params, and the container's accessibility info is merged with its states'
 * info.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * An {@link AnchorLayout} that renders badges over a cover. Its presenters come from a
 * {@link CoverPresenterFactory} and are placed by the {@link AnchorLayout.LayoutParams} their
 * styles give; other children, such as the cover image, stay as inflated.
 */
public class CoverStateContainer extends AnchorLayout
        implements AnchoringDelegate, StateContainer<ContentStateFactory> {

    private static final String LOG_TAG = CoverStateContainer.class.getSimpleName();

    // A presenter cache policy shared by all instances of this class.
    private static final PresenterCachePolicy CACHE_POLICY = new PresenterCachePolicy();

    // Presenter factories cached per context, so they are not allocated again for every container.
    private static final Map<Context, WeakReference<CoverPresenterFactory>> PRESENTER_FACTORIES =
            new WeakHashMap<>();

    private final StateTransactionManager<CoverStateContainer> mStateTransactionManager;

    private final ContentStateFactory mStateFactory;

    private final AbstractStatePresenterFactory mStatePresenterFactory;

    // Context themed with the style that f_coverStateContainerStyle names.
    private final Context mPresentationContext;

    public CoverStateContainer(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.f_coverStateContainerStyle);
    }

    public CoverStateContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        mStateFactory = new ContentStateFactory();
        // The shared CACHE_POLICY goes to the manager, and the same object goes to any new
        // presenter factory, so both use the same state-id associations.
        mStateTransactionManager = new StateTransactionManager<>(this, this, CACHE_POLICY);

        // Containers built with the same Context share one factory.
        final WeakReference<CoverPresenterFactory> factoryRef = PRESENTER_FACTORIES.get(context);
        // The weak reference can be cleared while its Context key is still alive; get() then
        // returns null, and a fresh factory replaces the stale entry.
        CoverPresenterFactory factory = factoryRef != null ? factoryRef.get() : null;
        if (factory == null) {
            factory = new CoverPresenterFactory(CACHE_POLICY);
            PRESENTER_FACTORIES.put(context, new WeakReference<>(factory));
        }
        mStatePresenterFactory = factory;

        // Resolves defStyle, for example f_coverStateContainerStyle, through attrs and the theme
        // to a style resource; getResourceId gives -1 when nothing resolves.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[] {defStyle});
        final int styleResId = a.getResourceId(0, -1);
        a.recycle();
        // Presenters build their views in this context, so the views pick up the container's
        // style.
        mPresentationContext = new ContextThemeWrapper(context, styleResId);
    }

    @Override
    public final Context getPresentationContext() {
        return mPresentationContext;
    }

    @Override
    public final AbstractStatePresenterFactory getStatePresenterFactory() {
        return mStatePresenterFactory;
    }

    @Override
    public final ContentStateFactory getStateFactory() {
        return mStateFactory;
    }

    @Override
    public final StateTransactionManager<CoverStateContainer> getStateTransactionManager() {
        return mStateTransactionManager;
    }

    @Override
    public final void beginUpdate(final Set<State> toRemove, final ArrayList<State> toApply) {
        // Nothing to prepare before an update.
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Finishing transactions first lets views that they add or remove count in this measure
        // pass.
        mStateTransactionManager.ensureStateTransactionsComplete();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // A transaction pending since the last measure is finished before children are positioned.
        mStateTransactionManager.ensureStateTransactionsComplete();
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public final void anchorPresenter(final AbstractViewStatePresenter presenter) {
        final View presentation = presenter.getStatePresentation();
        final Object anchorPoint = presenter.getAnchorPoint();
        // A presenter whose view has not been created, or whose anchor is not
        // AnchorLayout.LayoutParams, is logged and skipped rather than failing.
        if (presentation == null || !(anchorPoint instanceof AnchorLayout.LayoutParams)) {
            Log.w(LOG_TAG, "Could not anchor state presentation: " + presenter);
            return;
        }
        // addView throws if the view already has a parent, so a view that is already attached,
        // here or elsewhere, is left where it is.
        if (presentation.getParent() == null) {
            addView(presentation, (AnchorLayout.LayoutParams) anchorPoint);
        }
    }

    @Override
    public final void removePresenter(final AbstractViewStatePresenter presenter) {
        // ViewGroup.removeView does nothing for a view that is not a child.
        removeView(presenter.getStatePresentation());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Runs after the superclass has filled in the standard node info.
        StateContainerAccessibility.mergeIntoAccessibilityNodeInfo(info, this, this);
    }
}
