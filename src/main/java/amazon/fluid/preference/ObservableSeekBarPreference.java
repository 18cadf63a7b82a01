package amazon.fluid.preference;

import amazon.fluid.R;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A preference that shows a seek bar. Every progress the user drags to is passed to the change
 * listener as an Integer while the drag goes on, so observers can follow it live.
 */
public class ObservableSeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

  /**
   * Construct a new ObservableSeekBarPreference with the given style options.
   *
   * @param context The Context in which the preference is inflated.
   * @param attrs Style attributes that differ from the default.
   * @param defStyle The default style options.
   */
  public ObservableSeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setLayoutResource(R.layout.f_preference_seekbar);
  }

  /**
   * Construct a new ObservableSeekBarPreference with default style options.
   * @param context The Context in which the preference is inflated.
   * @param attrs Style attributes that differ from the default.
   */
  public ObservableSeekBarPreference(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.f_seekbarPreferenceStyle);
  }

  /**
   * Construct a new ObservableSeekBarPreference with default style options.
   * @param context The Context in which the preference is inflated.
   */
  public ObservableSeekBarPreference(Context context) {
    this(context, null);
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);

    final SeekBar seekBar = (SeekBar) view.findViewById(R.id.f_preference_seekbar);
    // The listener is detached while the bar is synced, so the sync reports no change.
    seekBar.setOnSeekBarChangeListener(null);
    seekBar.setMax(mMax);
    seekBar.setProgress(mProgress);
    seekBar.setEnabled(isEnabled());
    seekBar.setOnSeekBarChangeListener(this);
  }

  /**
   * @param max The largest progress the seek bar allows.
   */
  public void setMax(int max) {
    mMax = max;
    notifyChanged();
  }

  /**
   * @param progress The progress the seek bar shows.
   */
  public void setProgress(int progress) {
    mProgress = progress;
    notifyChanged();
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (!fromUser) {
      return;
    }
    // A rejected change puts the seek bar back to the last accepted progress.
    if (callChangeListener(progress)) {
      mProgress = progress;
    } else {
      seekBar.setProgress(mProgress);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  /**
   * Called when the user lets go of the seek bar; subclasses store the final progress here.
   */
  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }

  //--------------------------------------------------------------------------------------------
  // Members
  //--------------------------------------------------------------------------------------------

  private int mMax = 100;

  private int mProgress;
}
