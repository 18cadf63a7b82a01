package amazon.fluid.widget;

import amazon.fluid.R;

/**
 * Makes the state for a state id, of the type that id's presenters read: progress states for the
 * two progress ids, text states for count, published date and ready now, clickable states for
 * cancel, play, alert and retry, a marketplace state for prime, and a plain state otherwise.
 */
public class ContentStateFactory {

    /**
     * @param stateId one of the f_state_* ids
     * @return a new state for the id, to be applied through the container's transaction manager
     */
    public State createState(final int stateId) {
        final State state;
        if (stateId == R.id.f_state_action_progress || stateId == R.id.f_state_content_progress) {
            state = new ProgressState();
        } else if (stateId == R.id.f_state_count
                || stateId == R.id.f_state_published_date
                || stateId == R.id.f_state_ready_now) {
            state = new TextState();
        } else if (stateId == R.id.f_state_cancel
                || stateId == R.id.f_state_play
                || stateId == R.id.f_state_alert
                || stateId == R.id.f_state_retry) {
            state = new ClickableState();
        } else if (stateId == R.id.f_state_prime) {
            state = new MarketPlaceState();
        } else {
            state = new State();
        }
        state.mStateId = stateId;
        return state;
    }
}
