/*
 * Checks MultipleFocusableOnClickListener on a LinearLayout row. In the first test the row holds a
 * clickable child and a text with a clickable span, and a click opens a chooser dialog. The
 * chooser lists the row itself, then each target by its text, and picking an item clicks that
 * target. The second test shows the wrapped listener running directly for an empty row and for a
 * one-button row outside any window. pick() reopens the chooser for each choice.
 */
package amazon.fluid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import amazon.fluid.R;
import amazon.fluid.app.AlertDialog;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MultipleFocusableOnClickListenerTest {
  private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
  private final List<String> mCalls = new ArrayList<>();
  private final LinearLayout mRow = new LinearLayout(mActivity);

  @Test
  public void chooserListsClickablesAndClicksThePick() {
    addButton("Play");
    TextView text = new TextView(mActivity);
    SpannableString link = new SpannableString("Read more");
    link.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        mCalls.add("span");
      }
    }, 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    text.setText(link);
    mRow.addView(text);
    View.OnClickListener listener = new MultipleFocusableOnClickListener(v -> mCalls.add("row"));

    // Attaching the row to the activity's window gives it that window's touch mode, under which
    // the chooser appears.
    mActivity.setContentView(mRow);
    listener.onClick(mRow);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(mActivity.getString(R.string.f_multiple_focusable_select_option),
        ((TextView) dialog.findViewById(R.id.f_alert_title)).getText().toString());
    ListView list = (ListView) ((ViewGroup) dialog.findViewById(R.id.f_alert_content)).getChildAt(0);
    // Three entries: the row's own entry first, then the button and the span in child order.
    assertEquals(3, list.getCount());
    assertEquals(mActivity.getString(R.string.f_multiple_focusable_select_row), list.getItemAtPosition(0).toString());
    assertEquals("Play", list.getItemAtPosition(1).toString());
    assertEquals("more", list.getItemAtPosition(2).toString());
    // Only the position matters to the chooser here, so no row view is passed. The pick clicks
    // "Play" and dismisses.
    list.performItemClick(null, 1, 1);
    assertFalse(dialog.isShowing());

    // Position 2 runs the span's onClick, and 0 runs the wrapped row listener, completing "Play",
    // "span", "row".
    pick(listener, 2);
    pick(listener, 0);
    assertEquals(List.of("Play", "span", "row"), mCalls);
  }

  @Test
  public void singleClickableOrTouchModeRunsWrappedListener() {
    View.OnClickListener listener = new MultipleFocusableOnClickListener(v -> mCalls.add("row"));
    mActivity.setContentView(mRow);
    // The row has no clickable children yet, so the wrapped listener runs without a chooser.
    listener.onClick(mRow);
    // Replacing the content detaches the row, so the next click is on a one-button row in no
    // window.
    mActivity.setContentView(new View(mActivity));
    addButton("Play");
    // A row in no window reports the touch mode the device is in: on.
    listener.onClick(mRow);
    assertEquals(List.of("row", "row"), mCalls);
    // Neither click opened any dialog.
    assertNull(ShadowDialog.getLatestDialog());
  }

  private void addButton(String label) {
    TextView button = new TextView(mActivity);
    button.setText(label);
    button.setOnClickListener(v -> mCalls.add(label));
    mRow.addView(button);
  }

  /** Clicks the row, then picks the chooser's item at the position. */
  private void pick(View.OnClickListener listener, int position) {
    // Each click opens a new chooser, and getLatestDialog returns that one.
    listener.onClick(mRow);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((ListView) ((ViewGroup) dialog.findViewById(R.id.f_alert_content)).getChildAt(0))
        .performItemClick(null, position, position);
  }
}
