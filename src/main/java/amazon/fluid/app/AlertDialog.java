/*
 * Provides a themed dialog whose title, icon, content and key handling are forwarded to an
 * AlertController held in mAlert. Builder fills an AlertParams object; show() builds the dialog,
 * copies those settings onto the dialog's controller, builds a ListView and adapter when items, a
 * cursor or an adapter are given, wires the click listeners, and only then shows it. The
 * controller is filled before dialog.show() runs, so onCreate's installContent sees the final
 * settings.
 */
package amazon.fluid.app;

import amazon.fluid.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Fluid version of AlertDialog, modelled on {@link android.app.AlertDialog}.
 */
public final class AlertDialog extends Dialog implements DialogInterface {
  private AlertController mAlert;

  protected AlertDialog(Context context, int theme) {
    super(context, resolveDialogTheme(context, theme));

    mAlert = new AlertController(getContext(), this, getWindow());
  }

  static int resolveDialogTheme(Context context, int resid) {
    // Ids below this mark, such as the 0 passed by Builder(Context), are replaced by the resource
    // that the context theme's f_dialogTheme attribute resolves to.
    if (resid >= 0x01000000) {   // start of real resource IDs.
      return resid;
    } else {
      TypedValue outValue = new TypedValue();
      context.getTheme().resolveAttribute(R.attr.f_dialogTheme, outValue, true);
      return outValue.resourceId;
    }
  }

  @Override
  public final void setTitle(CharSequence title) {
    super.setTitle(title);
    // super.setTitle sets the window's title, and the controller sets the title that the dialog
    // itself shows.
    mAlert.setTitle(title);
  }

  public final void setIcon(int resId) {
    mAlert.setIcon(resId);
  }

  /**
   *
   * @param attrId the attributeId of the theme-specific drawable to be used as the icon
   */
  public final void setIconAttribute(int attrId) {
    // Resolves the attribute through the current theme to a resource id before handing it to the
    // controller.
    TypedValue out = new TypedValue();
    getContext().getTheme().resolveAttribute(attrId, out, true);
    mAlert.setIcon(out.resourceId);
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The controller builds the dialog's views here, so anything set on it before the dialog is
    // created appears in them.
    mAlert.installContent();
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    // The controller gets the first chance at each key, and the event reaches Dialog only if the
    // controller does not consume it.
    if (mAlert.onKeyDown(event)) return true;
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public final boolean onKeyUp(int keyCode, KeyEvent event) {
    if (mAlert.onKeyUp(event)) return true;
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
    boolean ret = super.dispatchPopulateAccessibilityEvent(event);
    // Accessibility events report the platform AlertDialog class name instead of this class.
    event.setClassName(android.app.AlertDialog.class.getName());
    return ret;
  }

  public static final class Builder {
    public final AlertController.AlertParams P;
    private int mTheme;

    /**
     * Creates a builder that uses the dialog theme of the given context.
     *
     * @param context the parent context
     */
    public Builder(Context context) {
      // The theme is resolved here and again in the private constructor; a resolved id at or above
      // the real-resource mark passes through the second call unchanged.
      this(context, resolveDialogTheme(context, 0));
    }

    private Builder(Context context, int theme) {
      P = new AlertController.AlertParams(new ContextThemeWrapper(
              context, resolveDialogTheme(context, theme)));
      // The raw theme value is kept so show() can pass it to the AlertDialog constructor, which
      // resolves it again.
      mTheme = theme;
    }

    /**
     * Creates an {@link AlertDialog} with the arguments supplied to this builder, and
     * shows the dialog.
     *
     * @return the shown {@link AlertDialog}
     */
    public final AlertDialog show() {
      final AlertDialog dialog = new AlertDialog(P.mContext, mTheme);
      final AlertController.AlertParams params = P;
      final AlertController controller = dialog.mAlert;
      // A custom title view replaces both title and icon; when mIcon and mIconId are both set,
      // both setIcon calls run in that order.
      if (params.mCustomTitleView != null) {
        controller.setCustomTitle(params.mCustomTitleView);
      } else {
        if (params.mTitle != null) {
          controller.setTitle(params.mTitle);
        }
        if (params.mIcon != null) {
          controller.setIcon(params.mIcon);
        }
        if (params.mIconId >= 0) {
          controller.setIcon(params.mIconId);
        }
      }
      // The icon attribute is applied outside the custom-title branch, so it is set even when a
      // custom title view is used.
      if (params.mIconAttrId > 0) {
        controller.setIcon(controller.getIconAttributeResId(params.mIconAttrId));
      }
      if (params.mMessage != null) {
        controller.setMessage(params.mMessage);
      }
      if (params.mPositiveButtonText != null) {
        controller.setButton(DialogInterface.BUTTON_POSITIVE, params.mPositiveButtonText,
            params.mPositiveButtonListener);
      }
      if (params.mNegativeButtonText != null) {
        controller.setButton(DialogInterface.BUTTON_NEGATIVE, params.mNegativeButtonText,
            params.mNegativeButtonListener);
      }
      if (params.mNeutralButtonText != null) {
        controller.setButton(DialogInterface.BUTTON_NEUTRAL, params.mNeutralButtonText,
            params.mNeutralButtonListener);
      }
      // A list is built when any of items, cursor or adapter is set; in the multi-choice path
      // mAdapter is not read.
      if (params.mItems != null || params.mCursor != null || params.mAdapter != null) {
        final ListView listView = (ListView) params.mInflater.inflate(controller.mListLayout, null);
        ListAdapter adapter;
        if (params.mIsMultiChoice) {
          if (params.mCursor == null) {
            adapter = new ArrayAdapter<CharSequence>(params.mContext,
                controller.mMultiChoiceItemLayout, R.id.f_select_dialog_text1, params.mItems) {
              @Override
              public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Checked state is pushed to the ListView as each row is drawn, so mCheckedItems
                // must be at least as long as mItems.
                if (params.mCheckedItems != null && params.mCheckedItems[position]) {
                  listView.setItemChecked(position, true);
                }
                return view;
              }
            };
          } else {
            adapter = new CursorAdapter(params.mContext, params.mCursor, false) {
              private final int mLabelIndex;
              private final int mIsCheckedIndex;

              {
                Cursor cursor = getCursor();
                mLabelIndex = cursor.getColumnIndexOrThrow(params.mLabelColumn);
                // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the
                // label or checked column.
                mIsCheckedIndex = cursor.getColumnIndexOrThrow(params.mIsCheckedColumn);
              }

              @Override
              public void bindView(View view, Context context, Cursor cursor) {
                TextView text = (TextView) view.findViewById(R.id.f_select_dialog_text1);
                text.setText(cursor.getString(mLabelIndex));
                // Only an integer value of exactly 1 in the checked column marks the row checked;
                // 0 or any other value clears it.
                listView.setItemChecked(cursor.getPosition(), cursor.getInt(mIsCheckedIndex) == 1);
              }

              @Override
              public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return params.mInflater.inflate(controller.mMultiChoiceItemLayout, parent, false);
              }
            };
          }
        } else {
          int layout;
          if (params.mIsSingleChoice) {
            layout = controller.mSingleChoiceItemLayout;
          } else {
            layout = controller.mListItemLayout;
          }
          if (params.mCursor == null) {
            // When a cursor is set it wins over mAdapter; otherwise a supplied adapter is used as
            // is, and only when none is given are mItems wrapped in a CheckedItemAdapter.
            adapter = params.mAdapter != null ? params.mAdapter
                : new AlertController.AlertParams.CheckedItemAdapter(params.mContext, layout,
                    R.id.f_select_dialog_text1, params.mItems);
          } else {
            adapter = new SimpleCursorAdapter(params.mContext, layout, params.mCursor,
                new String[]{params.mLabelColumn}, new int[]{R.id.f_select_dialog_text1});
          }
        }
        if (params.mOnPrepareListViewListener != null) {
          params.mOnPrepareListViewListener.onPrepareListView(listView);
        }
        controller.mAdapter = adapter;
        // The initial checked position is stored on the controller rather than applied to the list
        // here.
        controller.mCheckedItem = params.mCheckedItem;
        // A plain click listener takes precedence over the checkbox listener; its clicks dismiss
        // the dialog except in single-choice mode, where the dialog stays open until a button
        // closes it.
        if (params.mOnClickListener != null) {
          listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              params.mOnClickListener.onClick(dialog, position);
              if (!params.mIsSingleChoice) {
                dialog.dismiss();
              }
            }
          });
        } else if (params.mOnCheckboxClickListener != null) {
          listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              if (params.mCheckedItems != null) {
                // Writes the new state back into the caller's mCheckedItems array, so the array
                // tracks the user's choices, before the callback receives the same value.
                params.mCheckedItems[position] = listView.isItemChecked(position);
              }
              params.mOnCheckboxClickListener.onClick(dialog, position,
                  listView.isItemChecked(position));
            }
          });
        }
        if (params.mOnItemSelectedListener != null) {
          listView.setOnItemSelectedListener(params.mOnItemSelectedListener);
        }
        if (params.mIsSingleChoice) {
          listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else if (params.mIsMultiChoice) {
          listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        controller.mListView = listView;
      }
      // A view object takes precedence over a layout id, and a layout id of 0 means no custom
      // view.
      if (params.mView != null) {
        controller.setView(params.mView);
      } else if (params.mViewLayoutResId != 0) {
        controller.setView(params.mViewLayoutResId);
      }
      dialog.setCancelable(P.mCancelable);
      // A cancelable dialog is also made cancelable by touching outside it; a non-cancelable one
      // leaves that setting as it is.
      if (P.mCancelable) {
        dialog.setCanceledOnTouchOutside(true);
      }
      dialog.setOnCancelListener(P.mOnCancelListener);
      dialog.setOnDismissListener(P.mOnDismissListener);
      if (P.mOnKeyListener != null) {
        dialog.setOnKeyListener(P.mOnKeyListener);
      }
      dialog.show();
      return dialog;
    }
  }
}
