package amazon.fluid.app;

import amazon.fluid.R;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Holds what an {@link AlertDialog} shows and puts it into the dialog's window: title and icon (or
 * a custom title), message, list, custom view and up to three buttons. Parts left unset are hidden.
 */
public final class AlertController {

  /**
   * Construct a controller for the dialog's window.
   *
   * @param context The context the dialog's views are inflated in.
   * @param dialogInterface The dialog that button listeners receive and that a button dismisses.
   * @param window The dialog's window.
   */
  public AlertController(Context context, DialogInterface dialogInterface, Window window) {
    mContext = context;
    mDialogInterface = dialogInterface;
    mWindow = window;
  }

  public void setTitle(CharSequence title) {
    mTitle = title;
    if (mTitleView != null) {
      mTitleView.setText(title);
    }
  }

  /**
   * @param customTitleView Shown in place of the title and icon.
   */
  public void setCustomTitle(View customTitleView) {
    mCustomTitleView = customTitleView;
  }

  public void setMessage(CharSequence message) {
    mMessage = message;
    if (mMessageView != null) {
      mMessageView.setText(message);
    }
  }

  /**
   * @param resId The icon's drawable resource, or 0 for no icon.
   */
  public void setIcon(int resId) {
    mIcon = null;
    mIconId = resId;
    if (mIconView != null) {
      mIconView.setImageResource(resId);
      mIconView.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * @param icon The icon, or null for no icon.
   */
  public void setIcon(Drawable icon) {
    mIcon = icon;
    mIconId = 0;
    if (mIconView != null) {
      mIconView.setImageDrawable(icon);
      mIconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * @param attrId A theme attribute naming a drawable.
   * @return The drawable resource the dialog's theme gives the attribute.
   */
  public int getIconAttributeResId(int attrId) {
    TypedValue out = new TypedValue();
    mContext.getTheme().resolveAttribute(attrId, out, true);
    return out.resourceId;
  }

  /**
   * Sets a button. A click calls the listener, if any, with the dialog and {@code which}, then
   * dismisses the dialog.
   *
   * @param which One of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
   */
  public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
    mButtonTexts.put(which, text);
    mButtonListeners.put(which, listener);
  }

  public void setView(View view) {
    mView = view;
    mViewLayoutResId = 0;
  }

  public void setView(int layoutResId) {
    mView = null;
    mViewLayoutResId = layoutResId;
  }

  /**
   * Sets the dialog layout as the window's content and fills it.
   */
  public void installContent() {
    mWindow.requestFeature(Window.FEATURE_NO_TITLE);
    mWindow.setContentView(R.layout.f_alert_dialog);

    final ViewGroup top = (ViewGroup) mWindow.findViewById(R.id.f_alert_top);
    mIconView = (ImageView) mWindow.findViewById(R.id.f_alert_icon);
    mTitleView = (TextView) mWindow.findViewById(R.id.f_alert_title);
    if (mCustomTitleView != null) {
      top.removeAllViews();
      top.addView(mCustomTitleView);
    } else if (mTitle == null || mTitle.length() == 0) {
      top.setVisibility(View.GONE);
    } else {
      setTitle(mTitle);
      if (mIcon != null) {
        setIcon(mIcon);
      } else {
        setIcon(mIconId);
      }
    }

    mScrollView = (ScrollView) mWindow.findViewById(R.id.f_alert_scroll);
    mMessageView = (TextView) mWindow.findViewById(R.id.f_alert_message);
    if (mMessage == null) {
      mScrollView.setVisibility(View.GONE);
    } else {
      setMessage(mMessage);
    }

    final ViewGroup content = (ViewGroup) mWindow.findViewById(R.id.f_alert_content);
    if (mListView != null) {
      mListView.setAdapter(mAdapter);
      if (mCheckedItem > -1) {
        mListView.setItemChecked(mCheckedItem, true);
        mListView.setSelection(mCheckedItem);
      }
      content.addView(mListView);
    }
    if (mViewLayoutResId != 0) {
      mView = LayoutInflater.from(mContext).inflate(mViewLayoutResId, content, false);
    }
    if (mView != null) {
      content.addView(mView);
    }
    if (content.getChildCount() == 0) {
      content.setVisibility(View.GONE);
    }

    boolean anyButton = setUpButton(R.id.f_alert_button_positive, DialogInterface.BUTTON_POSITIVE);
    anyButton |= setUpButton(R.id.f_alert_button_negative, DialogInterface.BUTTON_NEGATIVE);
    anyButton |= setUpButton(R.id.f_alert_button_neutral, DialogInterface.BUTTON_NEUTRAL);
    if (!anyButton) {
      mWindow.findViewById(R.id.f_alert_buttons).setVisibility(View.GONE);
    }
  }

  /**
   * @return true when the key scrolled the message.
   */
  public boolean onKeyDown(KeyEvent event) {
    return mScrollView != null && mScrollView.getVisibility() == View.VISIBLE
        && mScrollView.executeKeyEvent(event);
  }

  /**
   * @return true when the key scrolled the message.
   */
  public boolean onKeyUp(KeyEvent event) {
    return onKeyDown(event);
  }

  //--------------------------------------------------------------------------------------------
  // Private Methods
  //--------------------------------------------------------------------------------------------

  private boolean setUpButton(int viewId, final int which) {
    final Button button = (Button) mWindow.findViewById(viewId);
    final CharSequence text = mButtonTexts.get(which);
    if (text == null) {
      button.setVisibility(View.GONE);
      return false;
    }
    button.setText(text);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final DialogInterface.OnClickListener listener = mButtonListeners.get(which);
        if (listener != null) {
          listener.onClick(mDialogInterface, which);
        }
        mDialogInterface.dismiss();
      }
    });
    return true;
  }

  //--------------------------------------------------------------------------------------------
  // Subclasses
  //--------------------------------------------------------------------------------------------

  /**
   * What an AlertDialog.Builder collects before it shows the dialog.
   */
  public static final class AlertParams {
    public final Context mContext;
    public final LayoutInflater mInflater;

    public int mIconId = -1;
    public Drawable mIcon;
    public int mIconAttrId;
    public CharSequence mTitle;
    public View mCustomTitleView;
    public CharSequence mMessage;
    public CharSequence mPositiveButtonText;
    public DialogInterface.OnClickListener mPositiveButtonListener;
    public CharSequence mNegativeButtonText;
    public DialogInterface.OnClickListener mNegativeButtonListener;
    public CharSequence mNeutralButtonText;
    public DialogInterface.OnClickListener mNeutralButtonListener;
    public boolean mCancelable = true;
    public DialogInterface.OnCancelListener mOnCancelListener;
    public DialogInterface.OnDismissListener mOnDismissListener;
    public DialogInterface.OnKeyListener mOnKeyListener;
    public CharSequence[] mItems;
    public ListAdapter mAdapter;
    public DialogInterface.OnClickListener mOnClickListener;
    public View mView;
    public int mViewLayoutResId;
    public boolean[] mCheckedItems;
    public boolean mIsMultiChoice;
    public boolean mIsSingleChoice;
    public int mCheckedItem = -1;
    public DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
    public Cursor mCursor;
    public String mLabelColumn;
    public String mIsCheckedColumn;
    public AdapterView.OnItemSelectedListener mOnItemSelectedListener;
    public OnPrepareListViewListener mOnPrepareListViewListener;

    public AlertParams(Context context) {
      mContext = context;
      mInflater = LayoutInflater.from(context);
    }

    /**
     * Called with the dialog's list view before the dialog is shown.
     */
    public interface OnPrepareListViewListener {
      void onPrepareListView(ListView listView);
    }

    /**
     * Array adapter whose item ids are the positions, so a list view can keep checked states.
     */
    public static class CheckedItemAdapter extends ArrayAdapter<CharSequence> {
      public CheckedItemAdapter(Context context, int resource, int textViewResourceId,
          CharSequence[] objects) {
        super(context, resource, textViewResourceId, objects);
      }

      @Override
      public boolean hasStableIds() {
        return true;
      }

      @Override
      public long getItemId(int position) {
        return position;
      }
    }
  }

  //--------------------------------------------------------------------------------------------
  // Members
  //--------------------------------------------------------------------------------------------

  int mListLayout = R.layout.f_select_dialog;
  int mListItemLayout = R.layout.f_select_dialog_item;
  int mSingleChoiceItemLayout = R.layout.f_select_dialog_singlechoice;
  int mMultiChoiceItemLayout = R.layout.f_select_dialog_multichoice;
  ListAdapter mAdapter;
  int mCheckedItem = -1;
  ListView mListView;

  private final Context mContext;
  private final DialogInterface mDialogInterface;
  private final Window mWindow;
  private final SparseArray<CharSequence> mButtonTexts = new SparseArray<>();
  private final SparseArray<DialogInterface.OnClickListener> mButtonListeners =
      new SparseArray<>();
  private CharSequence mTitle;
  private View mCustomTitleView;
  private CharSequence mMessage;
  private int mIconId;
  private Drawable mIcon;
  private View mView;
  private int mViewLayoutResId;
  private ImageView mIconView;
  private TextView mTitleView;
  private TextView mMessageView;
  private ScrollView mScrollView;
}
