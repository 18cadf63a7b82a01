package amazon.fluid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A row of toggles of which exactly one is checked: checking one unchecks the others, and the
 * checked one can't be unchecked by a tap. The listener hears of each change of the checked toggle.
 */
public class ToggleGroup extends LinearLayout {
    /**
     * Told when another toggle of the group becomes the checked one.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged();
    }

    protected OnCheckedChangeListener mOnCheckedChangeListener;

    private boolean mUpdating;

    private final CompoundButton.OnCheckedChangeListener mChildListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (mUpdating) {
                return;
            }
            mUpdating = true;
            if (isChecked) {
                for (int i = 0; i < getChildCount(); i++) {
                    final View child = getChildAt(i);
                    if (child != button && child instanceof CompoundButton) {
                        ((CompoundButton) child).setChecked(false);
                    }
                }
            } else {
                button.setChecked(true);
            }
            mUpdating = false;
            if (isChecked && mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged();
            }
        }
    };

    public ToggleGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof CompoundButton) {
            ((CompoundButton) child).setOnCheckedChangeListener(mChildListener);
        }
    }
}
