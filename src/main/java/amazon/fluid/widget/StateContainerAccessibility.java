/*
 * Builds one spoken description for a state container from its own content description and those
 * of its visible badges, so the accessibility node reads the container and its badges as a single
 * item.
 */
package amazon.fluid.widget;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/** Accessibility helpers for state containers. */
final class StateContainerAccessibility {
    private StateContainerAccessibility() {
    }

    /**
     * Sets the node's content description to the container's own, followed by those of the shown
     * badges in the given groups, joined by ", ".
     */
    static void mergeIntoAccessibilityNodeInfo(final AccessibilityNodeInfo info, final View container,
                                               final ViewGroup... groups) {
        final List<CharSequence> descriptions = new ArrayList<>();
        if (!TextUtils.isEmpty(container.getContentDescription())) {
            descriptions.add(container.getContentDescription());
        }
        for (ViewGroup group : groups) {
            // A hidden or missing group adds nothing, even when some of its badges are themselves
            // visible.
            if (group == null || group.getVisibility() != View.VISIBLE) {
                continue;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                final View badge = group.getChildAt(i);
                if (badge.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(badge.getContentDescription())) {
                    descriptions.add(badge.getContentDescription());
                }
            }
        }
        // Order follows the container first, then the groups as passed, then child index: a
        // container described "Book" with badges "HD" and "New" gives "Book, HD, New".
        info.setContentDescription(TextUtils.join(", ", descriptions));
    }
}
