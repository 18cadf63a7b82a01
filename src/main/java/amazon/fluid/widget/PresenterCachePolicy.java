package amazon.fluid.widget;

import amazon.fluid.R;

import android.util.SparseIntArray;

/**
 * Says which state ids share one presenter. The action progress and ready-to-use ids always do,
 * since one progress presenter reads both; any other id has a presenter of its own unless an
 * association joins it to others.
 */
public class PresenterCachePolicy {
    private final SparseIntArray mKeys = new SparseIntArray();

    public PresenterCachePolicy() {
        addAssociation(R.id.f_state_action_progress, R.id.f_state_ready_to_use);
    }

    /**
     * @param stateIds ids whose states are presented by one presenter
     */
    public void addAssociation(final int... stateIds) {
        for (int stateId : stateIds) {
            mKeys.put(stateId, stateIds[0]);
        }
    }

    /**
     * @return the key under which the presenter of the state id is kept: the same for all ids of
     *         one association
     */
    public int getCacheKey(final int stateId) {
        return mKeys.get(stateId, stateId);
    }
}
