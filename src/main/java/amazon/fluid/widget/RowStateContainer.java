package amazon.fluid.widget;

import amazon.fluid.R;
import amazon.fluid.util.MultipleFocusableOnClickListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** A {@link View} that renders a series of badges for display in items. */
public class RowStateContainer extends RelativeLayout
        implements AnchoringDelegate, StateContainer<ContentStateFactory> {

    private static final String LOG_TAG = RowStateContainer.class.getSimpleName();

    /** Represents locations in the container layout for anchoring states */
    public static enum StateLocation {
        /** The primary container */
        PRIMARY_CONTAINER,
        /** The secondary container */
        SECONDARY_CONTAINER,
        /** The tertiary container */
        TERTIARY_CONTAINER
    }

    /** Immutable container of location with margin information */
    public static final class RowAnchorPoint {

        /** Immutable location index */
        public final StateLocation mLocation;

        /** Immutable margin layout params */
        public final ViewGroup.MarginLayoutParams mMarginLayoutParams;


        /**
         * Initialize an {@link RowAnchorPoint}
         *
         * @param location where the state will be anchored
         * @param layoutParams margin layout parameters that must be implemented
         *                     by the anchor layout.
         */
        public RowAnchorPoint(final StateLocation location,
                              final ViewGroup.MarginLayoutParams layoutParams) {
            mLocation = location;
            // Only the references are final; the params object itself is still shared with whoever
            // built it.
            mMarginLayoutParams = layoutParams;
        }
    }


    // A presenter cache policy shared by all instances of this class.
    private static final PresenterCachePolicy CACHE_POLICY = new PresenterCachePolicy();

    // Presenter factories cached per context, so they are not allocated again
    // for every container.
    private static final Map<Context, WeakReference<RowPresenterFactory>> PRESENTER_FACTORIES =
            new WeakHashMap<>();

    // The state transaction manager that can transactionally add and remove states from this
    // container.
    private final StateTransactionManager<RowStateContainer> mStateTransactionManager;

    // The state factory that can produce state instances at the behest of this container.
    private final ContentStateFactory mStateFactory;

    // The presenter factory creates the view presentations of the container's states.
    private AbstractStatePresenterFactory mStatePresenterFactory;

    // The primary container.
    private LinearLayout mPrimaryContainer;

    // The secondary container.
    private LinearLayout mSecondaryContainer;

    // The tertiary container.
    private FrameLayout mTertiaryContainer;

    // Context with a remapped theme for the entire container based on the stylable resource.
    private Context mPresentationContext;

    /** Image view where the image will be displayed */
    private ImageView mCoverImageView;

    /** Customized constructor that manages xml inflation */
    public RowStateContainer(final Context context, final AttributeSet attrs) {
        // Inflation uses f_rowStateContainerStyle as the default style attribute.
        this(context, attrs, R.attr.f_rowStateContainerStyle);
    }

    /** Customized constructor that creates a pre-configured presentation container */
    public RowStateContainer(final Context context,
                             final AttributeSet attrs,
                             final int defStyle) {
        super(context, attrs, defStyle);

        // A null attrs always throws, because the child containers only exist once the XML layout
        // has been inflated.
        if (attrs == null) {
            // Fail fast here, because we have state that can't be set
            // without an XML structure.
            final String errorMessage = "RowStateContainer must be inflated from XML";
            throw new IllegalArgumentException(errorMessage);
        }

        mStateFactory = new ContentStateFactory();
        // The cache policy is one static instance shared by every container and factory.
        mStateTransactionManager = new StateTransactionManager<>(this, this, CACHE_POLICY);

        // Reuse the factory cached for this context, if there is one.
        WeakReference<RowPresenterFactory> rowPresenterFactoryRef = PRESENTER_FACTORIES.get(context);
        // Containers built with the same Context share one factory. The value is weak, so a
        // collected factory is replaced with a new one. The map keys are weak too, so an entry
        // goes away with its Context.
        if (rowPresenterFactoryRef != null && rowPresenterFactoryRef.get() != null) {
            mStatePresenterFactory = rowPresenterFactoryRef.get();
        } else {
            RowPresenterFactory rowPresenterFactory = new RowPresenterFactory(CACHE_POLICY);
            mStatePresenterFactory = rowPresenterFactory;
            PRESENTER_FACTORIES.put(context, new WeakReference<>(rowPresenterFactory));
        }

        // theme the base views for us to inherit from
        int[] attrIds = new int[] {defStyle};
        // Reads the resource id that defStyle points to, from the XML tag or the theme; -1 if
        // unset. Presenters are themed with it through mPresentationContext.
        final TypedArray a = context.obtainStyledAttributes(attrs, attrIds);

        // Get the resource id defined on the attribute that was applied
        // to this view.
        final int styleResId = a.getResourceId(0, -1);

        a.recycle();

        // Create our context
        mPresentationContext = new ContextThemeWrapper(context, styleResId);
    }

    /** {@inheritDoc} */
    @Override
    public final Context getPresentationContext() {
        // Presenters always use this themed context.
        return mPresentationContext;
    }

    @Override
    protected void onFinishInflate() {
        // The containers stay null until this runs, and anchoring relies on them. The layout must
        // use LinearLayout for primary and secondary and FrameLayout for tertiary, or the casts
        // throw.
        super.onFinishInflate();

        // Initialize the containers once they are inflated
        mPrimaryContainer = (LinearLayout) findViewById(R.id.f_primary_badge_container);
        mSecondaryContainer = (LinearLayout) findViewById(R.id.f_secondary_badge_container);
        mTertiaryContainer = (FrameLayout) findViewById(R.id.f_tertiary_badge_container);
        // The cover view is optional; setCover checks for null.
        mCoverImageView = (ImageView) findViewById(R.id.f_row_image);
    }

    /**
     * Pending state changes are applied first, so new presentations take part in this measure.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Build the layout before measuring
        mStateTransactionManager.ensureStateTransactionsComplete();

        // and then continue with our measurements
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Applied here too, because a layout pass can happen without a fresh measure.
     */
    @Override
    protected void onLayout(final boolean changed,
                            final int l, final int t, final int r, final int b) {
        // Build the layout before laying things out.
        mStateTransactionManager.ensureStateTransactionsComplete();

        // and then continue with the layout
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * This is the factory shared by all containers built with the same Context.
     */
    @Override
    public final AbstractStatePresenterFactory getStatePresenterFactory() {
        // Return the presenter factory currently assigned to this
        // instance of the state container.
        return mStatePresenterFactory;
    }

    @Override
    public final ContentStateFactory getStateFactory() {
        return mStateFactory;
    }

    @Override
    public final StateTransactionManager<RowStateContainer> getStateTransactionManager() {
        return mStateTransactionManager;
    }

    /** {@inheritDoc} */
    @Override
    public final void beginUpdate(final Set<State> toRemove, final ArrayList<State> toApply) {
        // Nothing to prepare before an update.
    }

    @Override
    public final void anchorPresenter(final AbstractViewStatePresenter presenter) {

        // Try to grab a reference to the presentation
        // and container anchor point.
        View statePresentation = presenter.getStatePresentation();
        Object anchorObj       = presenter.getAnchorPoint();

        // Without a presentation or a row anchor point
        // there is nothing to anchor.
        if (statePresentation == null || (!(anchorObj instanceof RowAnchorPoint))) {
            // Skipped when there is no view yet, or when the anchor point is not a row anchor
            // point.
            Log.w(LOG_TAG, "Could not anchor state presentation: " + presenter);
            return;
        }

        RowAnchorPoint anchorPoint = (RowAnchorPoint) anchorObj;
        ViewGroup.MarginLayoutParams lp = anchorPoint.mMarginLayoutParams;

        ViewGroup anchorParent;
        // Any location not listed, including any added later, goes to the secondary container.
        switch (anchorPoint.mLocation) {
        case TERTIARY_CONTAINER:
            anchorParent = mTertiaryContainer;
            break;
        case PRIMARY_CONTAINER:
            anchorParent = mPrimaryContainer;
            break;
        case SECONDARY_CONTAINER:
        default:
            anchorParent = mSecondaryContainer;
            break;
        }

        // Anchoring twice is a no-op when the view is already in the right container; being in any
        // other container throws.
        ViewParent currentParent = statePresentation.getParent();
        if (currentParent != null) {

            // The parent, if it is assigned, must be the anchor container
            if (currentParent != anchorParent) {
                throw new IllegalStateException("Was not the parent during anchor, parent was: "
                        + currentParent + ", we wanted: " + anchorParent + ", presenter: " + statePresentation);
            }
        } else {

            // A gone container must be made visible before
            // the presentation is added to it.
            if (anchorParent.getVisibility() == View.GONE) {
                // A container can be gone here because removePresenter hides the primary one when
                // it empties.
                anchorParent.setVisibility(View.VISIBLE);
            }
            // The params come from the anchor point the factory built for this presenter.
            anchorParent.addView(statePresentation, lp);
        }
    }

    @Override
    public final void removePresenter(final AbstractViewStatePresenter presenter) {

        // Try to grab a reference to the presentation.
        View presentation = presenter.getStatePresentation();
        // Removing a detached or absent presentation does nothing, so repeated removals are
        // harmless.
        if (presentation == null || presentation.getParent() == null) {

            // Nothing is attached, so there is nothing to remove.
            return;
        }

        // Detach the view with one extra detail if needed.
        ViewGroup viewParent = (ViewGroup) presentation.getParent();
        viewParent.removeView(presentation);

        // Only the primary container collapses when emptied; secondary and tertiary stay visible
        // when empty.
        if (viewParent == mPrimaryContainer)  {
            // Special case: If this was our last view
            // set the primary container gone.
            if (mPrimaryContainer.getChildCount() == 0) {
                mPrimaryContainer.setVisibility(View.GONE);
            }
        }
    }

    /** Sets resource Id to cover_image_view */
    public void setCover(final int resId) {

        if (mCoverImageView != null) {
            mCoverImageView.setImageResource(resId);
        } else {
            Log.e(LOG_TAG, "Tried to set cover resource without an imageview "
                    + "with id f_row_image: " + resId);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        // Folds the badge containers' accessibility information into this container's node.
        StateContainerAccessibility.mergeIntoAccessibilityNodeInfo(
                info, this, mPrimaryContainer, mSecondaryContainer, mTertiaryContainer);
    }

    /** {@inheritDoc} */
    @Override
    public void setOnClickListener(final OnClickListener l) {
        // Wrap all listeners into a MultipleFocusableOnClickListener implementation
        if (l == null || l instanceof MultipleFocusableOnClickListener) {
            // Null and already-wrapped listeners pass through, so repeated calls never nest
            // wrappers.
            super.setOnClickListener(l);
        } else {
            super.setOnClickListener(new MultipleFocusableOnClickListener(l));
        }
    }
}
