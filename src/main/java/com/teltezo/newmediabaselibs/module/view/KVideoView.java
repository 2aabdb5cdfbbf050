/*
 * Plain video view that reports playback changes. Start and pause call the base view first and
 * then notify an optional OnPlayStateListener. Every constructor registers the view as its own
 * completion listener, so completion is reported as onEnd and then passed on to the listener given
 * to setCompletionListener.
 */
package com.teltezo.newmediabaselibs.module.view;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

/**
 * 播放页面
 *
 */
public class KVideoView extends KBaseVideoView implements MediaPlayer.OnCompletionListener {
    /**
     * Both listeners are optional; a null value just skips that notification.
     */
    private OnPlayStateListener mPlayStateListener;
    private MediaPlayer.OnCompletionListener mCompletionListener;

    public KVideoView(Context context) {
        this(context, null);
    }

    public KVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here, so the self-registration runs once for each
     * instance.
     */
    public KVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnCompletionListener(this);
    }

    @Override
    public void start() {
        super.start();
        if (mPlayStateListener != null) mPlayStateListener.onStart();
    }

    @Override
    public void pause() {
        super.pause();
        if (mPlayStateListener != null) mPlayStateListener.onPause();
    }

    @Override public void onCompletion(MediaPlayer mp) {
        if (mPlayStateListener != null) mPlayStateListener.onEnd();
        if (mCompletionListener != null) mCompletionListener.onCompletion(mp);
    }

    /**
     * 设置播放状态监听器
     *
     * @param mListener
     */
    public void setPlayStateListener(OnPlayStateListener mListener) {
        this.mPlayStateListener = mListener;
    }

    /**
     * 设置播放完成监听器,由本类在播放完成时转发调用.
     *
     * @param mOnCompletionListener
     */
    public void setCompletionListener(MediaPlayer.OnCompletionListener mOnCompletionListener) {
        this.mCompletionListener = mOnCompletionListener;
    }

    /**
     * 播放状态监听器
     */
    public interface OnPlayStateListener{
        void onStart();
        void onPause();
        void onEnd();
    }

    /**
     * 播放状态监听器默认实现
     */
    public static class EmptyOnPlayStateListener implements OnPlayStateListener{
        @Override
        public void onStart() {}
        @Override
        public void onPause() {}
        @Override
        public void onEnd() {}
    }
}
