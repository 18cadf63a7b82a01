package amazon.fluid.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects the states applied to and removed from a container, and brings its presenters up to
 * date in {@link #ensureStateTransactionsComplete()}, which the container calls before it measures
 * and lays out.
 *
 * @param <T> the type of the container
 */
public class StateTransactionManager<T extends StateContainer<?>> {
    private final T mContainer;
    private final AnchoringDelegate mAnchoringDelegate;
    private final PresenterCachePolicy mCachePolicy;

    private final ArrayList<State> mToApply = new ArrayList<>();
    private final Set<State> mToRemove = new LinkedHashSet<>();

    // The container's presenters, by cache key.
    private final SparseArray<AbstractViewStatePresenter> mPresenters = new SparseArray<>();

    public StateTransactionManager(final T container, final AnchoringDelegate anchoringDelegate,
                                   final PresenterCachePolicy cachePolicy) {
        mContainer = container;
        mAnchoringDelegate = anchoringDelegate;
        mCachePolicy = cachePolicy;
    }

    /** Applies the state; it replaces an applied state of the same id. */
    public void applyState(final State state) {
        mToRemove.remove(state);
        mToApply.add(state);
        requestLayout();
    }

    /** Removes the state. */
    public void removeState(final State state) {
        mToApply.remove(state);
        mToRemove.add(state);
        requestLayout();
    }

    /**
     * Makes or reuses the presenter of each pending state, through the container's presenter
     * factory and presentation context: a new presenter is created once, then each changed one is
     * updated and anchored, or removed when it has no states left.
     */
    @SuppressWarnings("unchecked")
    public void ensureStateTransactionsComplete() {
        if (mToApply.isEmpty() && mToRemove.isEmpty()) {
            return;
        }
        mContainer.beginUpdate(mToRemove, mToApply);
        final Context context = mContainer.getPresentationContext();
        final Set<AbstractViewStatePresenter> changed = new LinkedHashSet<>();

        for (State state : mToRemove) {
            final AbstractViewStatePresenter presenter = mPresenters.get(key(state));
            if (presenter != null) {
                presenter.mStates.remove(state.getStateId());
                changed.add(presenter);
            }
        }
        for (State state : mToApply) {
            AbstractViewStatePresenter presenter = mPresenters.get(key(state));
            if (presenter == null) {
                presenter = mContainer.getStatePresenterFactory().newPresenter(context, state.getStateId());
                presenter.create(context);
                mPresenters.put(key(state), presenter);
            }
            presenter.mStates.put(state.getStateId(), state);
            changed.add(presenter);
        }
        mToRemove.clear();
        mToApply.clear();

        for (AbstractViewStatePresenter presenter : changed) {
            if (presenter.getStateCount() == 0) {
                mAnchoringDelegate.removePresenter(presenter);
                mPresenters.removeAt(mPresenters.indexOfValue(presenter));
            } else {
                presenter.update(context);
                mAnchoringDelegate.anchorPresenter(presenter);
            }
        }
    }

    private int key(final State state) {
        return mCachePolicy.getCacheKey(state.getStateId());
    }

    private void requestLayout() {
        if (mContainer instanceof View) {
            ((View) mContainer).requestLayout();
        }
    }
}
