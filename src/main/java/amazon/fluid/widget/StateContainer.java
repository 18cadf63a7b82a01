package amazon.fluid.widget;

import android.content.Context;

import java.util.ArrayList;
import java.util.Set;

/**
 * A view that presents states as badges. Callers make states with {@link #getStateFactory()} and
 * apply or remove them through {@link #getStateTransactionManager()}; the badges change at the
 * container's next layout.
 *
 * @param <F> the type of the state factory
 */
public interface StateContainer<F> {
    /**
     * @return the themed context presenters are created in
     */
    Context getPresentationContext();

    /**
     * @return the factory that makes the presenters of this container's states
     */
    AbstractStatePresenterFactory getStatePresenterFactory();

    /**
     * Called before a batch of pending states is removed and applied.
     */
    void beginUpdate(Set<State> toRemove, ArrayList<State> toApply);

    /**
     * @return the factory that makes states for this container
     */
    F getStateFactory();

    /**
     * @return the manager through which states are applied to and removed from this container
     */
    StateTransactionManager<?> getStateTransactionManager();
}
