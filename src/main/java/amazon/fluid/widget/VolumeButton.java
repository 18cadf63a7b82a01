/*
 * Provides an image button that shows one of four icons for the music stream volume and, when
 * clicked, opens a popup with a vertical seek bar for setting that volume. Seek bar moves are
 * turned into volume indexes and handed to an AsyncVolumeChanger, whose callbacks stamp
 * mLastUserChange. A settings observer, registered while the view is attached, reloads the icon
 * and seek bar from AudioManager on any system setting change. It skips the reload within one
 * second of a user change, so the popup stays open while the user drags. The popup closes on a
 * second click, on screen-off broadcasts, on detach, and on settings changes outside that
 * one-second window.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

public class VolumeButton extends ImageButton {
    interface OnVolumeChangedListener{
    }

	private AsyncVolumeChanger mAsyncVolumeChanger;
	/**
	 * Content is inflated once in the constructor; the same window is shown and dismissed
	 * repeatedly.
	 */
	final PopupWindow mPopup;

	private final VerticalSeekBar mVerticalSeek;
	private View.OnClickListener mSetClick;
	private final int mVolumePopupHeight;

    /**
     * Wall-clock time of the last seek-bar move or changer callback, read by
     * SettingsContentObserver.updateUi to ignore settings changes that follow closely.
     */
    private long mLastUserChange;

    private final SettingsContentObserver mSettingsContentObserver;

	private final Drawable mMuteDrawable;
	private final Drawable mLowDrawable;
	private final Drawable mMediumDrawable;
	private final Drawable mHighDrawable;

	private AudioManager mAudioManager;
    private OnVolumeChangedListener mOnVolumeChangedListener;

    private AccessibilityManager mAccessibilityManager;

	private final ScreenReceiver mReceiver;
	private final IntentFilter mScreenFilter;
	/**
	 * Defaults to the button itself; only its window is used by showAtLocation, since the position
	 * is set afterwards.
	 */
	private View mAnchorView = this;

	public VolumeButton(Context context) {
		this(context, null);
	}

	public VolumeButton(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.f_volumeButtonStyle);
	}

	public VolumeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.f_VolumeButton, defStyle, 0);

		mMuteDrawable = a.getDrawable(R.styleable.f_VolumeButton_f_muteDrawable);
		mLowDrawable = a.getDrawable(R.styleable.f_VolumeButton_f_lowDrawable);
		mMediumDrawable = a.getDrawable(R.styleable.f_VolumeButton_f_mediumDrawable);
		mHighDrawable = a.getDrawable(R.styleable.f_VolumeButton_f_highDrawable);

		// Falls back to 900 pixels when the style gives no height; the same value lifts the popup
		// above the button in getVolumePopupPosition.
		mVolumePopupHeight = a.getDimensionPixelSize(R.styleable.f_VolumeButton_android_height, 900);

		mAsyncVolumeChanger = new AsyncVolumeChanger(context, mVolumeChangedListener);

		// lookup references to views we care about, from the layout view
		View volumeButtonRoot = View.inflate(context, R.layout.f_volume_slider_popup, null);
		((ImageView)volumeButtonRoot.findViewById(R.id.f_volume_max_indicator)).setImageDrawable(mHighDrawable);
		final ImageView muteView = (ImageView)volumeButtonRoot.findViewById(R.id.f_volume_mute_indicator); 
		muteView.setEnabled(false);
		muteView.setImageDrawable(mMuteDrawable);

		mVerticalSeek = ((VerticalSeekBar)volumeButtonRoot.findViewById(R.id.volume_vertical_seekbar));
		mVerticalSeek.setOnSeekBarChangeListener(mVolumeListener);

		mPopup = new PopupWindow(volumeButtonRoot, ViewGroup.LayoutParams.WRAP_CONTENT, mVolumePopupHeight);
		mPopup.setBackgroundDrawable(a.getDrawable(R.styleable.f_VolumeButton_f_popupBackground));

		// Sets the icon from the current volume before the view is attached; onAttachedToWindow
		// refreshes it again.
		updateVolumeIcon(getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC));

		// Calls super directly because this class overrides setOnClickListener to store outside
		// listeners instead of replacing mOnClick.
		super.setOnClickListener(mOnClick); 

		a.recycle();

        // The handler binds to the constructing thread's looper, so onChange runs there.
        mSettingsContentObserver = new SettingsContentObserver(new Handler());
        mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        mScreenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
	}

	/**
	 * Scales a stream volume index to seek-bar progress with integer division, e.g. volume 7 of
	 * max 15 on a 100-step bar gives 700 / 15 = 46.
	 */
	private int volumeToProgress(int volIndex) {
		return volIndex * mVerticalSeek.getMax() / mAsyncVolumeChanger.getMaxVolume();
	}

    private AsyncVolumeChanger.OnVolumeChangeListener mVolumeChangedListener = new AsyncVolumeChanger.OnVolumeChangeListener() {
		@Override
		public final void onVolumeChangeFailed(int actualVolume) {
            // The changer reports the volume actually in effect; the bar snaps back to it without
            // firing mVolumeListener, and the fresh timestamp makes the observer ignore the
            // setting change this causes.
            final int pos = volumeToProgress(actualVolume);
            setSeekBarProgress(pos);
            mLastUserChange = System.currentTimeMillis();
		}

        @Override
        public final void onVolumeChangeSuccess() {
            mLastUserChange = System.currentTimeMillis();
        }

    };

	private final Runnable mFocusSeekBarRunnable = new Runnable() {
        @Override
        public final void run() {
            mVerticalSeek.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    };

	private final OnClickListener mOnClick = new OnClickListener() {
		@Override
        public final void onClick(final View view) {
			// An outside listener runs first, before the popup toggles.
			if (mSetClick != null) mSetClick.onClick(view);

			if (mPopup.isShowing()) {
                dismiss();
			} else {
				int[] location = new int[2];
				if (mPopup.isShowing()) {
					getVolumePopupPosition(location);										
					// In PopupWindow.update, -1 (the value of MATCH_PARENT) for width and height
					// keeps the current size, so only the position moves.
					mPopup.update(location[0], location[1], ViewGroup.LayoutParams.MATCH_PARENT, 
							ViewGroup.LayoutParams.MATCH_PARENT); 
				} else {
					// Focusable lets the popup take key and touch focus while open.
					mPopup.setFocusable(true);
					// Shown at 0,0 first, because the content must be in a window before it can be
					// measured and moved into place.
					mPopup.showAtLocation(mAnchorView
							, Gravity.NO_GRAVITY
							, 0
							, 0);
					getVolumePopupPosition(location);					
					mPopup.update(location[0], location[1], ViewGroup.LayoutParams.MATCH_PARENT, 
							ViewGroup.LayoutParams.MATCH_PARENT);
				}

				final int streamType = AudioManager.STREAM_MUSIC;
                // Syncs the bar to the live volume each time the popup opens, since the volume may
                // have changed while it was closed.
                setSeekBarProgress(volumeToProgress(getAudioManager().getStreamVolume(streamType)));
				// The old changer is quit and replaced, so each opening of the popup starts with a
				// fresh one.
				mAsyncVolumeChanger.quit();
				mAsyncVolumeChanger = new AsyncVolumeChanger(getContext(), mVolumeChangedListener);

                // Move accessibility focus to the seek bar shortly after the popup is shown
                if (mAccessibilityManager.isEnabled()) {
                    // Clears any pending focus event, so rapid reopenings queue only one.
                    removeCallbacks(mFocusSeekBarRunnable);
                    postDelayed(mFocusSeekBarRunnable, 200);
                }
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mVolumeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public final void onProgressChanged(final SeekBar v, final int progress, final boolean fromUser) {
            // Reverses volumeToProgress with integer division, e.g. progress 50 on a 100-step bar
            // with max volume 15 gives 750 / 100 = 7.
            final int volIndex = mAsyncVolumeChanger.getMaxVolume() * progress / v.getMax();

            // Stamped before the async change, so the settings change it triggers falls inside the
            // one-second window.
            mLastUserChange = System.currentTimeMillis();
            mAsyncVolumeChanger.setVolumeAsync(volIndex);
            updateVolumeIcon(volIndex);
        }

        @Override
        public final void onStartTrackingTouch(final SeekBar seekBar) {
        }

        @Override
        public final void onStopTrackingTouch(final SeekBar seekBar) {
        }
    };

    /**
     * Pulls the music volume from AudioManager and pushes it to both the seek bar and the icon.
     */
    final void updateUiFromService() {
        final int currentVol = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        final int progress = volumeToProgress(currentVol);
        setSeekBarProgress(progress);
        updateVolumeIcon(currentVol);
    }

    @Override
	public void setOnClickListener(OnClickListener l) {
		// Only stored; mOnClick calls it, so the popup toggle keeps working.
		mSetClick = l;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        updateUiFromService();

        final Context context = getContext().getApplicationContext();
        if(context != null) {
            context.registerReceiver(mReceiver, mScreenFilter);

            ContentResolver contentResolver = context.getContentResolver();
            if(contentResolver != null) {
                // Unregisters first, so a second attach without a detach does not leave the
                // observer registered twice.
                contentResolver.unregisterContentObserver(mSettingsContentObserver);
                // Watches the whole system settings tree, with descendants, so any system setting
                // change reaches the observer, not just volume.
                contentResolver.registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, mSettingsContentObserver);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The popup's window must not outlive this view's; opening it again makes a new changer.
        dismiss();
        // A fresh changer is created on the next popup opening in mOnClick.
        mAsyncVolumeChanger.quit();

        final Context context = getContext().getApplicationContext();
        if(context != null) {
            context.unregisterReceiver(mReceiver);

            final ContentResolver contentResolver = context.getContentResolver();
            if(contentResolver != null) {
                contentResolver.unregisterContentObserver(mSettingsContentObserver);
            }
        }
    }

    public final void dismiss(){
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

	private AudioManager getAudioManager(){
		if(mAudioManager == null){
			mAudioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
		}
		return mAudioManager;
	}


	/**
	 * Starts from the button's screen position, centres the popup horizontally over it and lifts
	 * it by the popup height. For example, a button at x=100, 80 wide, with a popup measured 40
	 * wide gives x = 100 + (80 - 40) / 2 = 120.
	 */
	private void getVolumePopupPosition(int[] location) {
		getLocationOnScreen(location);

		// Measured with unbounded specs so the natural width is known before centring.
		mPopup.getContentView().getRootView()
		.measure(MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.UNSPECIFIED));

		if(mPopup.getContentView().getParent() instanceof FrameLayout){
			// When the popup's content sits in a FrameLayout, it is centred there at full height
			// and wrapped width.
			mPopup.getContentView().setLayoutParams( new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		}
		location[0] += (getWidth() - mPopup.getContentView().getRootView().getMeasuredWidth()) / 2;
		location[1] -= mVolumePopupHeight;
	}
	
	/**
	 * Closes the popup when the screen turns off; it is registered only while the view is
	 * attached.
	 */
	private final class ScreenReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if(mPopup.isShowing()) dismiss();
			}
		}
	}

	/**
	 * Splits the range into thirds; with a max of 15 the step is 5. So 0 is mute, 1–4 low, 5–9
	 * medium and 10–15 high.
	 */
	private void updateVolumeIcon(final int curVolume) {
		final int volStep = mAsyncVolumeChanger.getMaxVolume() / 3;

		if (curVolume == 0) {
			setImageDrawable(mMuteDrawable);
		} else if (curVolume < volStep) {
			setImageDrawable(mLowDrawable);
		} else if (curVolume < 2 * volStep) {
			setImageDrawable(mMediumDrawable);
		} else {
			setImageDrawable(mHighDrawable);
		}
	}

	private void setSeekBarProgress(final int progress) {
		// Detaching the listener keeps programmatic moves from sending volume changes back to the
		// changer or bumping mLastUserChange.
		mVerticalSeek.setOnSeekBarChangeListener(null);
		mVerticalSeek.setProgress(progress);
		mVerticalSeek.setOnSeekBarChangeListener(mVolumeListener);
	}

    /**
     * Both onChange overloads funnel into updateUi, covering platforms that call either one.
     */
    private final class SettingsContentObserver extends ContentObserver {
        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateUi();
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            // Hysteresis in case some observe updates before UI has had a chance to change
            updateUi();
        }

        private void updateUi() {
            // Within 1000 ms of a user change, notifications are dropped so a drag in progress is
            // not reset or its popup dismissed.
            if(System.currentTimeMillis() - mLastUserChange > 1000) {
                dismiss();
                updateUiFromService();
            }
        }
    }
}
