/*
 * Overlays playback controls on a KBaseVideoView: a play/pause button, a seek bar scaled 0 to
 * 1000, current and total time labels, and a full-screen toggle handed out to callers. show()
 * makes the bar visible, starts a main-looper Handler loop that refreshes progress about once a
 * second, and (unless the timeout is 0) schedules a FADE_OUT that calls hide(). Dragging the seek
 * bar sets mDragging, which stops the loop and turns setProgress into a no-op so the thumb is not
 * overwritten; releasing seeks the player and restarts the loop through show(). Until
 * setMediaPlayer supplies a player, every player call is skipped by a null check.
 */
package com.teltezo.newmediabaselibs.module.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltezo.baselibs.ui.view.KToggleImageButton;
import com.teltezo.newmediabaselibs.R;

import io.vov.vitamio.utils.StringUtils;

/**
 * 播放控制栏：播放/暂停、进度条、当前时间/总时长、全屏切换，覆盖在播放视图的父布局底部
 *
 */
public class KMediaController extends FrameLayout {
    /**
     * Default auto-hide delay in milliseconds; show(0) instead keeps the bar up until hide() is
     * called.
     */
    private static final int sDefaultTimeout = 3000;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    private KBaseVideoView mPlayer;
    private SeekBar mProgress;
    private TextView mEndTime;
    private TextView mCurrentTime;
    private ImageButton mPauseButton;
    private KToggleImageButton mScreen;
    /**
     * Last duration read by setProgress, used to turn a 0..1000 seek position into milliseconds,
     * so it stays 0 until the first refresh.
     */
    private long mDuration;
    private boolean mShowing;
    private boolean mDragging;
    private SeekBar.OnSeekBarChangeListener mPublicSeekListener;

    public KMediaController(Context context) {
        this(context, null);
    }

    public KMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.teltezo_mm_layout_media_controller, this, true);
        mPauseButton = (ImageButton) findViewById(R.id.teltezo_mm_media_controller_play_pause);
        mCurrentTime = (TextView) findViewById(R.id.teltezo_mm_media_controller_time_current);
        mEndTime = (TextView) findViewById(R.id.teltezo_mm_media_controller_time_total);
        mProgress = (SeekBar) findViewById(R.id.teltezo_mm_media_controller_seekbar);
        mScreen = (KToggleImageButton) findViewById(R.id.teltezo_mm_media_controller_screen);
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                show(sDefaultTimeout);
            }
        });
        // Starts hidden to match mShowing being false, so the first show() runs its setup branch.
        setVisibility(GONE);
    }

    public void setMediaPlayer(KBaseVideoView player) {
        mPlayer = player;
        updatePausePlay();
    }

    /**
     * 把控制栏加到anchor中（播放视图的父布局），在FrameLayout中靠底部显示
     */
    public void setAnchorView(ViewGroup anchor) {
        // A view can have only one parent and addView throws otherwise, so the bar is detached
        // from any earlier anchor first.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (anchor instanceof FrameLayout) {
            anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        } else {
            anchor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void show() {
        show(sDefaultTimeout);
    }

    /**
     * timeout为0时一直显示，直到调用hide
     */
    public void show(int timeout) {
        if (!mShowing) {
            setProgress();
            setVisibility(VISIBLE);
            mShowing = true;
        }
        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        // Dropping any pending FADE_OUT before posting a new one makes each call restart the
        // countdown instead of adding a second one.
        mHandler.removeMessages(FADE_OUT);
        if (timeout != 0) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
    }

    public void hide() {
        if (mShowing) {
            mHandler.removeMessages(SHOW_PROGRESS);
            mHandler.removeMessages(FADE_OUT);
            setVisibility(GONE);
            mShowing = false;
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public SeekBar getProgress() {
        return mProgress;
    }

    public KToggleImageButton getScreen() {
        return mScreen;
    }

    /**
     * 进度条当前位置对应的播放时间（毫秒）
     */
    public long getProgressTimeMillis() {
        // Example: with mDuration 200000 ms and progress 250, this returns 200000 * 250 / 1000 =
        // 50000 ms.
        return mDuration * mProgress.getProgress() / 1000L;
    }

    /**
     * 附加的进度条监听，在控制栏自身处理之后调用
     */
    public void setPublicSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.mPublicSeekListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The framework constructor may call this before the child views are looked up.
        if (mPauseButton != null) mPauseButton.setEnabled(enabled);
        if (mProgress != null) mProgress.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    long pos = setProgress();
                    if (!mDragging && mShowing) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Waits until the next whole second of playback, e.g. position 12345 ms
                        // gives 1000 - 345 = 655 ms, so the time label changes close to each
                        // second boundary.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
            }
        }
    };

    private long setProgress() {
        // Returning early while dragging keeps the thumb where the user holds it.
        if (mPlayer == null || mDragging) return 0;
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        // A non-positive duration leaves the primary progress unchanged and avoids dividing by
        // zero; the end label is then given 0 through Math.max.
        if (duration > 0) {
            // Example: position 30000 and duration 120000 give 1000 * 30000 / 120000 = 250;
            // multiplying first, in long, keeps the precision.
            mProgress.setProgress((int) (1000L * position / duration));
        }
        // Buffer percentage 0..100 is scaled by 10 onto the same 0..1000 range, e.g. 45% shows at
        // 450.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mDuration = duration;
        mEndTime.setText(StringUtils.generateTime(Math.max(duration, 0)));
        mCurrentTime.setText(StringUtils.generateTime(position));
        return position;
    }

    private void updatePausePlay() {
        if (mPlayer == null) return;
        mPauseButton.setImageResource(mPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void doPauseResume() {
        if (mPlayer == null) return;
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            // A one-hour timeout keeps the bar visible for the whole drag, and removing
            // SHOW_PROGRESS stops the refresh from fighting the thumb.
            show(3600000);
            mHandler.removeMessages(SHOW_PROGRESS);
            if (mPublicSeekListener != null) mPublicSeekListener.onStartTrackingTouch(bar);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                // Only user moves update the time label live; other changes come from setProgress,
                // which sets the label itself.
                mCurrentTime.setText(StringUtils.generateTime(mDuration * progress / 1000L));
            }
            if (mPublicSeekListener != null) mPublicSeekListener.onProgressChanged(bar, progress, fromUser);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (mPlayer != null) {
                // Seeks once on release rather than on each move, using the same per-mille
                // conversion as getProgressTimeMillis.
                mPlayer.seekTo(mDuration * bar.getProgress() / 1000L);
            }
            mDragging = false;
            show(sDefaultTimeout);
            if (mPublicSeekListener != null) mPublicSeekListener.onStopTrackingTouch(bar);
        }
    };
}
