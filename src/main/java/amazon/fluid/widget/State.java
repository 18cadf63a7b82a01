package amazon.fluid.widget;

/**
 * A state of a piece of content that a {@link StateContainer} presents as a badge. States are made
 * by a {@link ContentStateFactory}, which gives each its state id (one of the f_state_* ids).
 */
public class State {
    /** Spoken for the badge; presenters join the descriptions of their states. */
    public CharSequence mContentDescription;

    int mStateId;

    State() {
    }

    /**
     * @return the f_state_* id this state was made for
     */
    public final int getStateId() {
        return mStateId;
    }
}
