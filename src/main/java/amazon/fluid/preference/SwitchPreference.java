package amazon.fluid.preference;

import amazon.fluid.R;
import amazon.fluid.util.ReflectionUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.lang.reflect.Field;

/**
 * A switch preference that uses the fluid preference layout.
 *
 * Custom SwitchPreference Widgets can be used as long as a widget capable of displaying a
 * boolean value with id f_preference_switch is present (i.e. that implements Checkable).
 * If the widget is a {@link Switch}, its changes update the preference.
 */
public class SwitchPreference extends android.preference.SwitchPreference {

  /**
   * Construct a new SwitchPreference with the given style options.
   *
   * @param context The Context in which the preference is inflated.
   * @param attrs Style attributes that differ from the default.
   * @param defStyle THe default style options.
   */
  public SwitchPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Uses the fluid preference layout rather than the platform switch layout.
    setLayoutResource(R.layout.f_preference);

    // Sets the platform's private recycle flag directly. If the field is missing or cannot be
    // written, the flag keeps whatever value the platform gave it.
    final Field field = ReflectionUtil.getField(android.preference.Preference.class, "mCanRecycleLayout");
    if (field != null) {
      try {
        field.set(this, true);
      } catch (IllegalAccessException e) {
        // The layout is then not marked as recyclable.
      }
    }
  }

  /**
   * Construct a new SwitchPreference with default style options.
   * @param context The Context in which the preference is inflated.
   * @param attrs Style attributes that differ from the default.
   */
  public SwitchPreference(Context context, AttributeSet attrs) {
    // Uses the fluid switch preference style attribute as the default style.
    this(context, attrs, R.attr.f_switchPreferenceStyle);
  }

  /**
   * Construct a new SwitchPreference with default style options.
   * @param context The Context in which the preference is inflated.
   */
  public SwitchPreference(Context context) {
    this(context, null);
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);

    final View checkableView = view.findViewById(R.id.f_preference_switch);
    // Views that are not Checkable are left unchanged. The instanceof test also rejects null.
    if ((checkableView != null) && (checkableView instanceof Checkable)) {
      // The listener is detached first, so syncing the widget to the stored value does not fire
      // callChangeListener or store the value again.
      if (checkableView instanceof Switch) {
        ((Switch)checkableView).setOnCheckedChangeListener(null);
      }

      ((Checkable)checkableView).setChecked(isChecked());

      // The listener is re-attached so that user toggles update the preference.
      if (checkableView instanceof Switch) {
        ((Switch)checkableView).setOnCheckedChangeListener(mListener);
      }
    }

  }

  /**
   * Does nothing; the switch shows no text.
   * @param onText Does nothing.
   */
  @Override
  public void setSwitchTextOn(CharSequence onText) {
  }

  /**
   * Does nothing; the switch shows no text.
   * @param offText Does nothing.
   */
  @Override
  public void setSwitchTextOff(CharSequence offText) {
  }

  /**
   * Does nothing; the switch shows no text.
   * @param resId Does nothing.
   */
  @Override
  public void setSwitchTextOn(int resId) {
    // The resId must still name a real string, because getString throws for an unknown id before
    // the no-op runs.
    setSwitchTextOn(getContext().getString(resId));
  }

  /**
   * Does nothing; the switch shows no text.
   * @param resId Does nothing.
   */
  @Override
  public void setSwitchTextOff(int resId) {
    setSwitchTextOff(getContext().getString(resId));
  }

  /**
   * @return Always return an empty string since the switch shows no text.
   */
  @Override
  public CharSequence getSwitchTextOn() {
    // Returns an empty string rather than null.
    return "";
  }

  /**
   * @return Always return an empty string since the switch shows no text.
   */
  @Override
  public CharSequence getSwitchTextOff() {
    return "";
  }

  //--------------------------------------------------------------------------------------------
  // Subclasses
  //--------------------------------------------------------------------------------------------

  /**
   * The listener used by SwitchPreference's widget to update its model.
   */
  private final class Listener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // A rejected change puts the widget back, and the stored value is not changed.
      if (!callChangeListener(isChecked)) {
        // Listener didn't like it, change it back to what it was
        buttonView.setChecked(!isChecked);
        return;
      }

      setChecked(isChecked);
    }
  }

  //--------------------------------------------------------------------------------------------
  // Members
  //--------------------------------------------------------------------------------------------

  /**
   * The listener is used by SwitchPreference's widget to update its model.
   */
  private final Listener mListener = new Listener();


}
