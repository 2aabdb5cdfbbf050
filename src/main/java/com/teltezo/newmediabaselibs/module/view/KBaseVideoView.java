/*
 * Extends the Vitamio VideoView so that a KMediaController follows the player's life cycle. The
 * view installs its own prepared, completion and error callbacks on the superclass, keeps the
 * listeners set by callers in separate fields, and calls them from inside those callbacks. The
 * controller is enabled and shown once media is prepared, and hidden on completion or error.
 * setVideoURI clears the cached duration and disables the controller before loading. The view also
 * caches the duration and the last video layout, and passes touches to a caller-supplied listener.
 */
package com.teltezo.newmediabaselibs.module.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

/**
 * 播放视图基类：设置地址后即开始播放，驱动KMediaController控制栏，触屏事件可交给VideoViewListener
 *
 */
public class KBaseVideoView extends VideoView {
    /**
     * -1 means not yet known; getDuration reads it from the player in playback state.
     */
    private long mDuration = -1;
    /**
     * -1 until setVideoLayout(int, float) is called. Until then the no-argument setVideoLayout
     * only requests a layout pass.
     */
    private int mVideoLayout = -1;
    private float mAspectRatio;

    private KMediaController mMediaController;
    private VideoViewListener mVideoViewListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;

    public KBaseVideoView(Context context) {
        this(context, null);
    }

    public KBaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KBaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView();
    }

    public KBaseVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView();
    }

    /**
     * The player callbacks come here first so the controller follows the player; the listeners
     * set by callers are called from here.
     */
    private void initVideoView() {
        // super is called because this class's own setters only store the caller's listener.
        super.setOnPreparedListener(mPreparedListener);
        super.setOnCompletionListener(mCompletionListener);
        super.setOnErrorListener(mErrorListener);
    }

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The caller's listener runs before the controller is enabled and shown.
            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(mp);
            if (mMediaController != null) {
                mMediaController.setEnabled(true);
                mMediaController.show();
            }
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The controller is hidden before the caller is told of completion.
            if (mMediaController != null) mMediaController.hide();
            if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(mp);
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mMediaController != null) mMediaController.hide();
            // Without a caller listener, the error is reported as unhandled.
            return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
        }
    };

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        // Only stored here; the internal listener installed on the player calls it.
        mOnPreparedListener = l;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    /**
     * 设置地址并在准备完成后自动播放
     */
    @Override
    public void setVideoURI(Uri uri) {
        // Clears the cached duration so the new media's length is read again.
        mDuration = -1;
        if (mMediaController != null) {
            // The controller stays disabled until onPrepared enables it.
            mMediaController.hide();
            mMediaController.setEnabled(false);
        }
        super.setVideoURI(uri);
        // Only marks the player to start once prepared; start() of this class and its subclasses
        // runs then, so the play state is reported once.
        super.start();
    }

    @Override
    public long getDuration() {
        // Outside playback state, the cache is reset and -1 returned. A value of 0 or below from
        // the player is read again on the next call.
        if (isInPlaybackState()) {
            if (mDuration > 0) return mDuration;
            mDuration = super.getDuration();
            return mDuration;
        }
        mDuration = -1;
        return mDuration;
    }

    /**
     * A value set here is kept only while it is above 0 and the player stays in playback state.
     */
    protected void setDuration(long duration) {
        this.mDuration = duration;
    }

    /**
     * 记住布局方式，供无参的setVideoLayout在尺寸改变后重新应用
     */
    @Override
    public void setVideoLayout(int layout, float aspectRatio) {
        mVideoLayout = layout;
        mAspectRatio = aspectRatio;
        super.setVideoLayout(layout, aspectRatio);
    }

    /**
     * Reapplies the stored layout and ratio. Before any has been stored, it only requests a new
     * layout pass.
     */
    public void setVideoLayout() {
        if (mVideoLayout >= 0) {
            super.setVideoLayout(mVideoLayout, mAspectRatio);
        } else {
            requestLayout();
        }
    }

    public void setMediaController(KMediaController controller) {
        // The old controller is hidden first. Attaching the new one works only if this view
        // already has a parent.
        if (mMediaController != null) mMediaController.hide();
        mMediaController = controller;
        attachMediaController();
    }

    public KMediaController getMediaController() {
        return mMediaController;
    }

    /**
     * The controller is laid over the parent of this view; before the view has a parent this is
     * done in onAttachedToWindow.
     */
    private void attachMediaController() {
        if (mMediaController != null && getParent() instanceof ViewGroup) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setAnchorView((ViewGroup) getParent());
            // Enabled only if media is already in playback state; otherwise onPrepared enables it
            // later.
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a controller that is not yet in a view tree is attached, so one already placed is
        // not anchored again.
        if (mMediaController != null && mMediaController.getParent() == null) {
            attachMediaController();
        }
    }

    /**
     * Requires a non-null controller, which onTouchEvent checks before calling.
     */
    private void toggleMediaControlsVisiblity() {
        if (mMediaController.isShowing()) {
            mMediaController.hide();
        } else {
            mMediaController.show();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN toggles the controls, so one gesture toggles them once.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState() && mMediaController != null) {
            toggleMediaControlsVisiblity();
        }
        // Without a listener the touch is not consumed, so later events of the gesture are not
        // delivered to this view.
        if (mVideoViewListener != null) {
            return mVideoViewListener.onTouchEvent(ev);
        }
        return false;
    }

    public void setVideoViewListener(VideoViewListener listener) {
        this.mVideoViewListener = listener;
    }

    /**
     * 触屏事件监听器，返回值作为onTouchEvent的返回值
     */
    public interface VideoViewListener {
        boolean onTouchEvent(MotionEvent event);
    }
}
