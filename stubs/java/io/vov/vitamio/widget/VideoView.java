// Stand-in for Vitamio (io.vov.vitamio.widget.VideoView): a SurfaceView that plays through
// Android's own android.media.MediaPlayer and reports to Vitamio's listener types. The player is
// opened as soon as a URI is set, without waiting for the surface, so audio streams play while the
// view is hidden and the view works under Robolectric's shadow player.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

public class VideoView extends SurfaceView {
    private static final String TAG = "VideoView";

    // Layout modes of setVideoLayout
    private static final int VIDEO_LAYOUT_ORIGIN = 0;
    private static final int VIDEO_LAYOUT_SCALE = 1;
    private static final int VIDEO_LAYOUT_STRETCH = 2;
    private static final int VIDEO_LAYOUT_ZOOM = 3;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Uri mUri;
    private android.media.MediaPlayer mPlayer;
    private MediaPlayer mVitamioPlayer;
    private SurfaceHolder mSurfaceHolder;
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    private long mSeekWhenPrepared;
    private int mCurrentBufferPercentage;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoLayout = VIDEO_LAYOUT_SCALE;
    private float mAspectRatio;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;

    public VideoView(Context context) {
        super(context);
        initVideoView();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVideoView();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView();
    }

    private void initVideoView() {
        getHolder().addCallback(mSHCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void stopPlayback() {
        release();
        mTargetState = STATE_IDLE;
    }

    /**
     * Reopens the last video when its player was released, as after stopPlayback.
     */
    public void resume() {
        if (mPlayer == null && mUri != null) {
            openVideo();
        }
    }

    private void openVideo() {
        if (mUri == null) {
            return;
        }
        release();
        try {
            mPlayer = new android.media.MediaPlayer();
            mVitamioPlayer = new MediaPlayer(mPlayer);
            mPlayer.setOnPreparedListener(mPreparedListener);
            mPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mPlayer.setOnCompletionListener(mCompletionListener);
            mPlayer.setOnErrorListener(mErrorListener);
            mPlayer.setOnInfoListener(mInfoListener);
            mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mCurrentBufferPercentage = 0;
            mPlayer.setDataSource(getContext(), mUri);
            if (mSurfaceHolder != null) {
                mPlayer.setDisplay(mSurfaceHolder);
            }
            mPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException ex) {
            Log.w(TAG, "Unable to open content: " + mUri, ex);
            mErrorListener.onError(mPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            mCurrentState = STATE_IDLE;
        }
    }

    private final android.media.MediaPlayer.OnPreparedListener mPreparedListener = new android.media.MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(android.media.MediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mVitamioPlayer);
            }
            long seekToPosition = mSeekWhenPrepared;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }
            if (mTargetState == STATE_PLAYING) {
                start();
            } else if (mOnInfoListener != null) {
                // Vitamio fills its buffer once prepared and then reports the buffering end, on
                // which callers that did not ask to start do start playback.
                mOnInfoListener.onInfo(mVitamioPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
            }
            requestLayout();
        }
    };

    private final android.media.MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new android.media.MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }
    };

    private final android.media.MediaPlayer.OnCompletionListener mCompletionListener = new android.media.MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(android.media.MediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mVitamioPlayer);
            }
        }
    };

    /**
     * An error the app's listener does not handle ends playback through the completion listener.
     */
    private final android.media.MediaPlayer.OnErrorListener mErrorListener = new android.media.MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "Error: " + what + "," + extra);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mOnErrorListener != null && mOnErrorListener.onError(mVitamioPlayer, what, extra)) {
                return true;
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mVitamioPlayer);
            }
            return true;
        }
    };

    private final android.media.MediaPlayer.OnInfoListener mInfoListener = new android.media.MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
            return mOnInfoListener != null && mOnInfoListener.onInfo(mVitamioPlayer, what, extra);
        }
    };

    private final android.media.MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new android.media.MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
        }
    };

    private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            if (mPlayer != null) {
                mPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        /**
         * Playback goes on without a picture, so a hidden player keeps its sound.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceHolder = null;
            if (mPlayer != null) {
                mPlayer.setDisplay(null);
            }
        }
    };

    /**
     * Vitamio releases its player when the view's surface goes with its window, so a closed
     * screen plays no more.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopPlayback();
        super.onDetachedFromWindow();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void start() {
        if (isInPlaybackState()) {
            mPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mPlayer.isPlaying()) {
            mPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    /**
     * -1 until the video is prepared.
     */
    public long getDuration() {
        if (isInPlaybackState()) {
            return mPlayer.getDuration();
        }
        return -1;
    }

    public long getCurrentPosition() {
        if (isInPlaybackState()) {
            return mPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Before the video is prepared the position is kept and sought once it is.
     */
    public void seekTo(long msec) {
        if (isInPlaybackState()) {
            mPlayer.seekTo((int) msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mPlayer.isPlaying();
    }

    public int getBufferPercentage() {
        return mPlayer != null ? mCurrentBufferPercentage : 0;
    }

    protected boolean isInPlaybackState() {
        return mPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    /**
     * Sizes the view for the video inside the space its parent gives: 0 the video's own size
     * (scaled down if it does not fit), 1 scaled to fit, 2 stretched to fill, 3 zoomed to cover
     * (cropped by the parent). An aspect ratio of 0 or less takes the video's own.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        mVideoLayout = layout;
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth <= 0 || mVideoHeight <= 0 || width <= 0 || height <= 0
                || mVideoLayout == VIDEO_LAYOUT_STRETCH) {
            setMeasuredDimension(width, height);
            return;
        }
        float videoRatio = mAspectRatio > 0.01f ? mAspectRatio : mVideoWidth / (float) mVideoHeight;
        float viewRatio = width / (float) height;
        if (mVideoLayout == VIDEO_LAYOUT_ORIGIN && mVideoWidth <= width && mVideoHeight <= height) {
            width = (int) (mVideoHeight * videoRatio);
            height = mVideoHeight;
        } else if (mVideoLayout == VIDEO_LAYOUT_ZOOM) {
            if (viewRatio > videoRatio) {
                height = (int) (width / videoRatio);
            } else {
                width = (int) (height * videoRatio);
            }
        } else {
            if (viewRatio > videoRatio) {
                width = (int) (height * videoRatio);
            } else {
                height = (int) (width / videoRatio);
            }
        }
        setMeasuredDimension(width, height);
    }
}
