/*
 * Video view for time-shifted playback whose position, duration and seeking come from outside the
 * player. The owner pushes values in with setTimeShiftDuration and setTimeShiftCurrentPosition,
 * and seekTo is handed to a TimeShiftListener instead of the player. Every constructor path
 * registers the view as its own completion listener. That lets it report start, pause and end to
 * an OnPlayStateListener and then forward completion to the listener given to
 * setCompletionListener.
 */
package com.teltezo.newmediabaselibs.module.view;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

/**
 * 带时移功能的播放视图
 *
 */
public class KTimeShiftVideoView extends KBaseVideoView implements MediaPlayer.OnCompletionListener {
    private long mTimeShiftDuration;
    private long mTimeShiftCurrentPosition;
    private KVideoView.OnPlayStateListener mPlayStateListener;
    private MediaPlayer.OnCompletionListener mCompletionListener;
    private TimeShiftListener mTimeShiftListener;

    public KTimeShiftVideoView(Context context) {
        this(context, null);
    }

    public KTimeShiftVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KTimeShiftVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnCompletionListener(this);
    }

    public KTimeShiftVideoView(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOnCompletionListener(this);
    }

    @Override public void seekTo(long msec) {
        // A TimeShiftListener must be set before any seek, since it is called without a null
        // check.
        mTimeShiftListener.seekTo(msec);
    }

    @Override public long getDuration() {
        long timeRunDuration = -1;
        // Outside a playback state the result is -1 and setDuration(-1) is passed to the base
        // view; otherwise the pushed-in duration is returned.
        if (isInPlaybackState()){
            timeRunDuration = mTimeShiftDuration;
        } else {
            setDuration(timeRunDuration);
        }
        return timeRunDuration;
    }

    @Override public long getCurrentPosition() {
        // Returns 0 outside a playback state, whatever position was last pushed in.
        return isInPlaybackState() ? mTimeShiftCurrentPosition : 0;
    }

    @Override public void start() {
        super.start();
        if (mPlayStateListener != null) mPlayStateListener.onStart();
    }

    @Override public void pause() {
        super.pause();
        if (mPlayStateListener != null) mPlayStateListener.onPause();
    }

    @Override public void onCompletion(MediaPlayer mp) {
        // The play-state end is reported before the outside completion listener runs.
        if (mPlayStateListener != null) mPlayStateListener.onEnd();
        if (mCompletionListener != null) mCompletionListener.onCompletion(mp);
    }


    public long getTimeShiftDuration() {
        return mTimeShiftDuration;
    }

    public void setTimeShiftDuration(long mTimeShiftDuration) {
        this.mTimeShiftDuration = mTimeShiftDuration;
    }

    public long getTimeShiftCurrentPosition() {
        return mTimeShiftCurrentPosition;
    }

    public void setTimeShiftCurrentPosition(long mTimeShiftCurrentPosition) {
        this.mTimeShiftCurrentPosition = mTimeShiftCurrentPosition;
    }

    public void setPlayStateListener(KVideoView.OnPlayStateListener mListener) {
        this.mPlayStateListener = mListener;
    }

    public void setCompletionListener(MediaPlayer.OnCompletionListener mOnCompletionListener) {
        this.mCompletionListener = mOnCompletionListener;
    }

    public void setTimeShiftListener(TimeShiftListener mTimeShiftListener) {
        this.mTimeShiftListener = mTimeShiftListener;
    }

    public interface TimeShiftListener{
        void seekTo(long pos);
    }
}
