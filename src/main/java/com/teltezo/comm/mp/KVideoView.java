/*
 * Extends the Vitamio VideoView so that start, pause and the end of playback also reach an
 * optional OnPlayStateListener. Every constructor chains to the three-argument one, which
 * registers the view itself as the completion listener; onCompletion then forwards to the
 * play-state listener and to the listener set with setCompletionListener, in that order. Calling
 * setOnCompletionListener on this view would replace that registration, so outside completion
 * handlers go through setCompletionListener.
 */
package com.teltezo.comm.mp;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

/**
 * VideoView添加监听事件
 *
 */
public class KVideoView extends VideoView implements MediaPlayer.OnCompletionListener {

    private OnPlayStateListener mPlayStateListener;

    private MediaPlayer.OnCompletionListener mCompletionListener;

    /**
     * No-op implementation, so callers can override only the callbacks they need.
     */
    public static class EmptyOnPlayStateListener implements OnPlayStateListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onEnd() {
        }
    }


    public KVideoView(Context context) {
        this(context, null);
    }

    public KVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnCompletionListener(this);
    }

    public interface OnPlayStateListener {
        void onStart();

        void onPause();

        void onEnd();
    }

    @Override
    public void start() {
        // Listener is told after the superclass call returns.
        super.start();
        if (mPlayStateListener != null) {
            mPlayStateListener.onStart();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mPlayStateListener != null) {
            mPlayStateListener.onPause();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mPlayStateListener != null)
            mPlayStateListener.onEnd();
        if (mCompletionListener != null)
            mCompletionListener.onCompletion(mp);
    }

    /**
     * 设置监听
     */
    public void setPlayStateListener(OnPlayStateListener mListener) {
        this.mPlayStateListener = mListener;
    }

    /**
     * Registers a callback to be invoked when the end of a media file
     * has been reached during playback.
     *
     * @param mOnCompletionListener The callback that will be run
     */
    public void setCompletionListener(MediaPlayer.OnCompletionListener mOnCompletionListener) {
        mCompletionListener = mOnCompletionListener;
    }

}
