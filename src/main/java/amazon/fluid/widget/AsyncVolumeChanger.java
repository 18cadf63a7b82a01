package amazon.fluid.widget;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks the max volume of the music stream while performing volume changes on a background thread.
 */
final class AsyncVolumeChanger {
    /**
     * Listen to when the system's volume has changed.
     */
    public interface OnVolumeChangeListener {
        public void onVolumeChangeSuccess();
        public void onVolumeChangeFailed(int actualVolume);
    }


    final int mStreamType;
    final AudioManager mAudioManager;
    /**
     * Written on the background thread and read by callers, so it is atomic. It holds the last
     * maximum seen, refreshed after every set.
     */
    final AtomicInteger mMaxVolume = new AtomicInteger(0);
    OnVolumeChangeListener mOnVolumeChangedListener;

    final Handler mMainThreadHandler;
    private final Handler mBackgroundHandler;

    /**
     * One shared instance per direction: a new post first removes the pending one, so only the
     * latest result is delivered.
     */
    final VolumeChangedRunnable mVolumeChangedRunnable = new VolumeChangedRunnable();
    private final SetVolumeRunnable mSetVolumeRunnable = new SetVolumeRunnable();

    /**
     * Notifies the volume changed completion handler.
     * Ensures that it can only be posted to the main thread once at a time.
     */
    private final class VolumeChangedRunnable implements Runnable {
        int mRequestedVolume;
        int mActualVolume;

        @Override
        public final void run() {
            // Both values are read together, under the lock the worker thread writes them under.
            final int requestedVolume;
            final int actualVolume;
            synchronized (this) {
                requestedVolume = mRequestedVolume;
                actualVolume = mActualVolume;
            }
            if (mOnVolumeChangedListener != null) {
                // Any difference between requested and resulting level, including from a request
                // outside 0 to max, is reported as a failure with the level actually in effect.
                if (requestedVolume == actualVolume) {
                    mOnVolumeChangedListener.onVolumeChangeSuccess();
                } else {
                    mOnVolumeChangedListener.onVolumeChangeFailed(actualVolume);
                }
            }
        }

    }

    /**
     * Performs the global volume set
     * Ensures that it can only be posted to the worker thread once at a time.
     */
    private final class SetVolumeRunnable implements Runnable {
        private int mRequestedVolume;

        @Override
        public final void run() {
            // Copied once so the value set and the value reported match even if a new request
            // overwrites the field meanwhile.
            final int requestedVolume = mRequestedVolume;

            // Flags 0: no system volume UI and no sound on change.
            mAudioManager.setStreamVolume(mStreamType, requestedVolume, 0);
            mMaxVolume.set(mAudioManager.getStreamMaxVolume(mStreamType));

            final int actualVolume = mAudioManager.getStreamVolume(mStreamType);

            if (mOnVolumeChangedListener != null) {
                mMainThreadHandler.removeCallbacks(mVolumeChangedRunnable);
                synchronized (mVolumeChangedRunnable) {
                    mVolumeChangedRunnable.mRequestedVolume = requestedVolume;
                    mVolumeChangedRunnable.mActualVolume = actualVolume;
                }
                mMainThreadHandler.post(mVolumeChangedRunnable);
            }
        }
    }

    /**
     *
     * @param context The current application context.
     * @param onVolumeChangedListener Notified on the main thread after each volume change.
     */
    public AsyncVolumeChanger(Context context, OnVolumeChangeListener onVolumeChangedListener) {

        final HandlerThread handlerThread = new HandlerThread("AsyncVolumeChanger.CallbackHandler",
                Process.THREAD_PRIORITY_URGENT_DISPLAY);
        handlerThread.start();
        mBackgroundHandler = new Handler(handlerThread.getLooper());
        mMainThreadHandler = new Handler(Looper.getMainLooper());

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        mStreamType = AudioManager.STREAM_MUSIC;
        mMaxVolume.set(mAudioManager.getStreamMaxVolume(mStreamType));
        mOnVolumeChangedListener = onVolumeChangedListener;
    }

    /** Ends the background thread once the volume changes already posted have run. */
    final void quit() {
        mBackgroundHandler.getLooper().quitSafely();
    }

    public final int getMaxVolume() {
        return mMaxVolume.get();
    }

    /**
     * Set the system's volume to the given amount
     *
     * @param volume any value from 0 to {@link #getMaxVolume()}.
     */
    public final void setVolumeAsync(int volume) {
        // Rapid calls collapse: a request not yet run is dropped, and only the most recent volume
        // is applied.
        mBackgroundHandler.removeCallbacks(mSetVolumeRunnable);
        mSetVolumeRunnable.mRequestedVolume = volume;
        mBackgroundHandler.post(mSetVolumeRunnable);
    }
}
