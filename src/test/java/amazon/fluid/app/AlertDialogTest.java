/*
 * Checks the fluid AlertDialog by filling its Builder's parameter object P directly and calling
 * show(). The tests cover which parts are shown or hidden, and which index each button or item
 * reports. They also check how single-choice, multi-choice and cursor lists mark checked items,
 * and that a caller's adapter is used. Listeners append to mCalls, so each test compares the calls
 * and their order at the end. The helpers idle the main looper so posted layout and click handling
 * finish before anything is asserted.
 */
package amazon.fluid.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {
  /**
   * JUnit makes a new instance per test method, so each test has its own activity and empty call
   * list.
   */
  private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
  private final List<String> mCalls = new ArrayList<>();

  @Test
  public void showsAllPartsAndButtonsReportTheirWhich() {
    final int[] buttons = {R.id.f_alert_button_positive, R.id.f_alert_button_negative,
        R.id.f_alert_button_neutral};
    // Each pass builds a fresh dialog with every part and clicks a different button. Any button
    // dismisses, and the listener gets that button's DialogInterface constant, giving positive,
    // negative, neutral in order.
    for (int i = 0; i < buttons.length; i++) {
      AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
      b.P.mTitle = "Title";
      b.P.mIconId = android.R.drawable.ic_dialog_alert;
      b.P.mMessage = "Message";
      b.P.mPositiveButtonText = "Yes";
      b.P.mPositiveButtonListener = this::record;
      b.P.mNegativeButtonText = "No";
      b.P.mNegativeButtonListener = this::record;
      b.P.mNeutralButtonText = "Later";
      b.P.mNeutralButtonListener = this::record;
      // The custom view is expected as the first child of the content frame.
      b.P.mView = new TextView(mActivity);
      AlertDialog dialog = b.show();
      assertEquals("Title", text(dialog, R.id.f_alert_title));
      assertEquals("Message", text(dialog, R.id.f_alert_message));
      assertEquals(View.VISIBLE, dialog.findViewById(R.id.f_alert_icon).getVisibility());
      assertEquals("Yes", text(dialog, R.id.f_alert_button_positive));
      assertEquals("No", text(dialog, R.id.f_alert_button_negative));
      assertEquals("Later", text(dialog, R.id.f_alert_button_neutral));
      assertEquals(b.P.mView, ((ViewGroup) dialog.findViewById(R.id.f_alert_content)).getChildAt(0));

      dialog.findViewById(buttons[i]).performClick();
      assertFalse(dialog.isShowing());
    }
    assertEquals(List.of("click " + DialogInterface.BUTTON_POSITIVE,
        "click " + DialogInterface.BUTTON_NEGATIVE, "click " + DialogInterface.BUTTON_NEUTRAL), mCalls);
  }

  @Test
  public void hidesUnsetPartsAndCancelsOnBack() {
    AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
    b.P.mMessage = "Only a message";
    b.P.mOnCancelListener = dialog -> mCalls.add("cancel");
    AlertDialog dialog = b.show();
    // With no title or icon the top area is gone. With no buttons or custom view, the button bar
    // and content frame are gone too.
    assertEquals(View.GONE, dialog.findViewById(R.id.f_alert_top).getVisibility());
    assertEquals(View.GONE, dialog.findViewById(R.id.f_alert_buttons).getVisibility());
    assertEquals(View.GONE, dialog.findViewById(R.id.f_alert_content).getVisibility());

    // Back cancels the dialog; the cancel listener is seen only after idling, and it is the sole
    // call.
    dialog.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
    assertEquals(List.of("cancel"), mCalls);
  }

  @Test
  public void plainItemsReportPositionAndDismiss() {
    AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
    b.P.mItems = new CharSequence[] {"One", "Two"};
    b.P.mOnClickListener = this::record;
    // The prepare listener runs before any click, hence "prepare" before "click 1".
    b.P.mOnPrepareListViewListener = list -> mCalls.add("prepare");
    AlertDialog dialog = b.show();
    ListView list = list(dialog);
    // Rows can be read by index only because list() idled first, so the list has laid out its
    // children.
    assertEquals("Two", ((TextView) list.getChildAt(1)).getText().toString());
    click(list, 1);
    assertEquals(List.of("prepare", "click 1"), mCalls);
    // A plain item dismisses the dialog once clicked.
    assertFalse(dialog.isShowing());
  }

  @Test
  public void singleChoiceShowsCheckedItemAndStaysOpen() {
    AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
    b.P.mItems = new CharSequence[] {"One", "Two", "Three"};
    b.P.mIsSingleChoice = true;
    b.P.mCheckedItem = 1;
    b.P.mOnClickListener = this::record;
    AlertDialog dialog = b.show();
    ListView list = list(dialog);
    // mCheckedItem 1 checks the second row. Clicking 2 moves the check there, reports 2, and
    // leaves the dialog open.
    assertTrue(((Checkable) list.getChildAt(1)).isChecked());
    click(list, 2);
    assertEquals(List.of("click 2"), mCalls);
    assertEquals(2, list.getCheckedItemPosition());
    assertTrue(dialog.isShowing());
  }

  @Test
  public void multiChoiceUpdatesCallersArray() {
    AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
    b.P.mItems = new CharSequence[] {"One", "Two"};
    b.P.mIsMultiChoice = true;
    b.P.mCheckedItems = new boolean[] {true, false};
    b.P.mOnCheckboxClickListener = (dialog, which, checked) -> mCalls.add(which + " " + checked);
    AlertDialog dialog = b.show();
    ListView list = list(dialog);
    assertTrue(((Checkable) list.getChildAt(0)).isChecked());
    click(list, 1);
    click(list, 0);
    // The dialog writes checks into the caller's own array. {true, false} becomes {true, true}
    // after item 1, then {false, true} after item 0. The listener receives each new value.
    assertArrayEquals(new boolean[] {false, true}, b.P.mCheckedItems);
    assertEquals(List.of("1 true", "0 false"), mCalls);
    assertTrue(dialog.isShowing());
  }

  @Test
  public void cursorListShowsLabelsAndReadsCheckedColumn() {
    // The cursor needs an _id column for a cursor adapter. Labels come from "label" and checks
    // from "checked", where 1 is checked and 0 is not.
    MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "label", "checked"});
    cursor.addRow(new Object[] {1, "Alpha", 0});
    cursor.addRow(new Object[] {2, "Beta", 1});
    AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
    b.P.mCursor = cursor;
    b.P.mLabelColumn = "label";
    b.P.mIsCheckedColumn = "checked";
    b.P.mIsMultiChoice = true;
    ListView list = list(b.show());
    assertEquals("Alpha", ((TextView) list.getChildAt(0)).getText().toString());
    assertFalse(list.isItemChecked(0));
    assertTrue(list.isItemChecked(1));
  }

  @Test
  public void callersAdapterIsShown() {
    AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
    // simple_list_item_1 rows are TextViews, so the label can be read directly.
    b.P.mAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, new String[] {"Own"});
    b.P.mOnClickListener = this::record;
    ListView list = list(b.show());
    assertEquals("Own", ((TextView) list.getChildAt(0)).getText().toString());
    click(list, 0);
    // An adapter supplied by the caller still reports positions to mOnClickListener.
    assertEquals(List.of("click 0"), mCalls);
  }

  /**
   * Matches DialogInterface.OnClickListener, so it serves buttons and plain items alike.
   */
  private void record(DialogInterface dialog, int which) {
    mCalls.add("click " + which);
  }

  private static String text(AlertDialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

  private static ListView list(AlertDialog dialog) {
    shadowOf(Looper.getMainLooper()).idle();
    return (ListView) ((ViewGroup) dialog.findViewById(R.id.f_alert_content)).getChildAt(0);
  }

  private static void click(ListView list, int position) {
    // The item id comes from the list's adapter. The idle afterwards runs any posted dismiss or
    // check update.
    list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    shadowOf(Looper.getMainLooper()).idle();
  }
}
