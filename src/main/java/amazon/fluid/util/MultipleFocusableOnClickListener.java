package amazon.fluid.util;

import amazon.fluid.R;
import amazon.fluid.app.AlertDialog;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * <p>
 * Decorator class for click listeners of views that may be interpreted as multiple focusable items
 * (<b>DO NOT USE WITH TOUCH</b>). A good indicator of this is if focusing across the upper or lower
 * edge of a row comes to the same view rather than moving to the next row.
 * </p>
 * <p>
 * This class will determine at click time if multiple focusable items are on the screen and
 * interpret click events for the row as being on multiple rows if so. If there will be a single
 * focusable item, clicks to this listener will be forwarded to the original listener.
 * </p>
 */
public class MultipleFocusableOnClickListener implements View.OnClickListener  {

  static final String LOG_TAG = MultipleFocusableOnClickListener.class.getSimpleName();

  private final View.OnClickListener mWrappedListener;

  private String mRowDescription;

  /**
   * Performs a click on a view or a clickable span.
   *
   * @param item The view or span to click
   * @param originalView View passed to a span's click handler
   */
  static void performClick(Object item, View originalView) {
    // Only Views and ClickableSpans can be clicked. Anything else is just logged.
    if (item instanceof View) {
      ((View) item).performClick();
    } else if (item instanceof ClickableSpan) {
      ((ClickableSpan) item).onClick(originalView);
    } else {
      Log.e(LOG_TAG, "Did not know how to perform click for item: " + item);
    }
  }

  /**
   * Constructs a multiple focusable click listener
   * @param wrapped Listener to be wrapped to handle multiple focusable click items
   */
  public MultipleFocusableOnClickListener(final View.OnClickListener wrapped) {
    this(wrapped, null);
  }

  /**
   * Constructs a multiple focusable click listener
   * @param wrapped Listener to be wrapped to handle multiple focusable click items
   * @param rowDescription String to display in dialogs for the row this click listener is on. When
   *                       null, will fall back to a platform string.
   */
  public MultipleFocusableOnClickListener(final View.OnClickListener wrapped,
                                              final String rowDescription) {
    // Fails at construction, so onClick never meets a null wrapped listener.
    if (wrapped == null) {
      throw new IllegalArgumentException("Wrapped listener is required");
    }
    mWrappedListener = wrapped;

    mRowDescription = rowDescription;
  }

  @Override
  public final void onClick(final View v) {
    // When in touch mode, never allow a user to see the select row dialog.
    if (v.isInTouchMode()) {
      // In touch mode the wrapped listener always runs directly, and no dialog is shown.
      mWrappedListener.onClick(v);
      return;
    }

    final ClickCallback callback = new ClickCallback() {
      @Override
      public final void performClickOnOriginalView(final View originalView) {
        mWrappedListener.onClick(originalView);
      }
    };

    // LinkedHashMap keeps insertion order: the root first, then depth-first. The dialog index then
    // maps straight to the matching key.
    final HashMap<Object, CharSequence> clickables = new LinkedHashMap<>();
    extractClickableItemsFromView(v, clickables, true, mRowDescription);

    // Zero entries happen when the row itself is not visible. Both zero and one go straight to the
    // wrapped listener.
    if (clickables.size() <= 1) {
      // No alert dialog needed for a single clickable item.
      callback.performClickOnOriginalView(v);
    } else {
      final String title = v.getContext().getResources().getString(
          R.string.f_multiple_focusable_select_option);

      // Values come out in the same order as keySet, so items[i] labels keySet()[i].
      final CharSequence[] items = clickables.values().toArray(new CharSequence[clickables.size()]);

      AlertDialog.Builder b = new AlertDialog.Builder(v.getContext());
      b.P.mTitle = title;
      DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          final Object item = clickables.keySet().toArray()[which];
          // The row itself runs the wrapped listener directly rather than through performClick.
          if (item == v) {
            callback.performClickOnOriginalView(v);
          } else {
            performClick(item, v);
          }
        }
      };
      // No single-choice flag is set, so the dialog dismisses after any pick.
      b.P.mItems = items;
      b.P.mOnClickListener = dialogClickListener;
      b.show();
    }
  }

  /**
   * Extracts a list of clickable items from the view and places its name in the map. This extracts
   * spans within TextViews if the SDK version is 15+.
   *
   * @param view      The view to search in
   * @param clickableDescriptions The map to store view to description name.
   * @param isRoot true the view passed in is the root of the view group. False otherwise.
   * @param rowDescription Description used for the root when it has none of its own.
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
  private static void extractClickableItemsFromView(final View view,
                                         final HashMap<Object, CharSequence> clickableDescriptions,
                                         final boolean isRoot,
                                         String rowDescription) {
    // An invisible or gone view is skipped along with its whole subtree.
    if (view.getVisibility() != View.VISIBLE) {
      // Don't show anything not visible in the select dialog.
      return;
    }


    if (view.isClickable() || (isRoot)) {
      // Clickable views are listed. The root of the row is always accepted so that the row
      // itself can be chosen in the dialog.
      AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
      view.onInitializeAccessibilityEvent(event);
      view.onPopulateAccessibilityEvent(event);

      // Label order: the event's content description, then the event's texts, then the view's
      // content description, then a fallback. Example: texts "Play", null, "" and "Now" give "Play
      // Now".
      CharSequence label = event.getContentDescription();
      if (TextUtils.isEmpty(label)) {
        final StringBuilder labelBuilder = new StringBuilder();
        // Add all non-null or non-empty text to one combined string
        for (final CharSequence subLabel : event.getText()) {
          if (!TextUtils.isEmpty(subLabel)) {
            if (labelBuilder.length() > 0) {
              labelBuilder.append(" ");
            }
            labelBuilder.append(subLabel);
          }
        }
        label = labelBuilder;
      }

      // The label has already been read, so the event can go back to its pool.
      event.recycle();

      if (TextUtils.isEmpty(label)) {
        label = view.getContentDescription();
      }

      if (TextUtils.isEmpty(label)) {
        if (isRoot) {
          // Default content description to "select row"
          label = TextUtils.isEmpty(rowDescription) ?
              view.getContext().getString(R.string.f_multiple_focusable_select_row) :
              rowDescription;
        } else {
          // Class-name fallback applies only to non-root views.
          label = view.getClass().getSimpleName();
          Log.w(LOG_TAG, "Displaying description using classname. " +
                "This should be updated to have a content description");
        }
      }
      clickableDescriptions.put(view, label);
    }

    // Spans are collected even when the TextView itself is not clickable. Each span becomes its
    // own entry, labelled with the text it covers.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) &&
        (view instanceof TextView)) {

      final CharSequence text = ((TextView) view).getText();
      if (text instanceof Spanned) {
        final Spanned spanned = (Spanned) text;
        final ClickableSpan[] clickableSpans =
            spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        for (ClickableSpan span : clickableSpans) {
          final int start = spanned.getSpanStart(span);
          final int end = spanned.getSpanEnd(span);
          final CharSequence spanText = spanned.subSequence(start, end);
          clickableDescriptions.put(span, spanText);
        }
      }
    }

    // Children are always visited with isRoot false, so only the top view can get the row
    // description.
    if (view instanceof ViewGroup) {
      // Add any clickable children of this View to the set of clickables.
      final ViewGroup viewGroup = (ViewGroup) view;
      final int subViewCount = viewGroup.getChildCount();
      for (int viewIndex = 0; viewIndex < subViewCount; viewIndex++) {
        MultipleFocusableOnClickListener.extractClickableItemsFromView(
            viewGroup.getChildAt(viewIndex), clickableDescriptions, false, rowDescription);
      }
    }
  }


  /**
   * Interface to handle interaction with Views wrapped by MultipleFocusableOnClickListener.
   */
  interface ClickCallback {
    /**
     * Click at the location is to be performed on the view.
     *
     * @param originalView View where click will be simulated for
     */
    void performClickOnOriginalView(View originalView);
  }
}
