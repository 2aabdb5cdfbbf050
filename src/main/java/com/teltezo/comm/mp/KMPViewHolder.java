/*
 * Binds a Vitamio VideoView and its control bar, found by resource name inside an mp_container
 * layout, and drives playback, the seek bar, the time labels and the full-screen button from one
 * object. attach must run first, because every other method uses the views it looks up. A Handler
 * carries two messages: SHOW_PROGRESS refreshes the bar about once per second of media while the
 * bar is shown and the video plays, and FADE_OUT hides the bar after the timeout given to
 * showMPBar. Completion, error and buffering-info callbacks from the player update the play/pause
 * icon and the loading view, and after the clip finishes the play button reloads the source from
 * mMediaPath.
 */
package com.teltezo.comm.mp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltezo.comm.util.KUtil;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.Formatter;
import java.util.Locale;

/**
 * MediaPlayer
 */

public class KMPViewHolder implements View.OnClickListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener {

    /**
     * 竖屏
     */
    public static final int IMAGE_LEVEL_PLAY = 0;

    /**
     * 横屏
     */
    public static final int IMAGE_LEVEL_PAUSE = 1;

    /**
     * 停止，xml中设置
     */
    public static final int IMAGE_LEVEL_STOP = 2;

    /**
     * 不操作，xml中设置
     */
    public static final int IMAGE_LEVEL_NONE = 5;

    /**
     * Player position in milliseconds, written in every seek-bar change callback (including those
     * caused by setProgress's periodic refresh) and when a drag ends; getProgress returns it.
     */
    private int mProgressStr;

    /**
     * Told when the player has prepared the source, and when setVideoUrl starts loading a new one,
     * in which case it always passes 0.
     */
    public interface OnBufferingListener {
        /**
         * 缓冲准备好了
         */
        void onPrepared();

        /**
         * 正在缓冲状态
         */
        void onBuffering(int new_state);
    }

    /**
     * Fired by doFullScreen after mFullScreen already holds the new state; the holder itself only
     * swaps the button icon, so any layout or orientation change is left to the listener.
     */
    public interface OnFullScreenListener {

        /**
         * 进入全屏状态
         */
        void onEnter();

        /**
         * 退出全屏状态
         */
        void onExit();
    }

    /**
     * While true, showMPBar does nothing, so touches and playback events cannot bring the bar back
     * until hideMPBar(false) is called.
     */
    private boolean always_hide = false;//标记一直都隐藏

    /**
     * Set by the completion listener and cleared by setVideoUrl; while true, the play button
     * reloads the source instead of calling start.
     */
    private boolean completion = false;//VideoView播放结束

    /**
     * Starts empty, so the first non-empty setVideoPath always differs from it and loads;
     * setVideoUrl on its own never updates it.
     */
    private String mMediaPath = "";//没有url也播放不了,只有mMediaPath，视频结束中会根据该地址重新播放

    private OnFullScreenListener mFullScreenListener = null;

    private OnBufferingListener mBufferingListener;

    /**
     * attach sets this true, matching a bar that is visible in the layout; hideMPBar clears it,
     * and SHOW_PROGRESS only reschedules itself while it is true.
     */
    private boolean mBarShowing;

    public VideoView mVideoView;
    private SeekBar mProgress;//进度条SeekBar
    private ViewGroup mRootView;
    private View mMediaBar;//控制栏View
    private View mLoading;//缓冲View
    private TextView mTxtCurrentTime, mTxtTotalTime;//视频总时间与当前播放时间
    private ImageView mBtnFullScreen, mBtnPlayPause;

    /**
     * Shared by stringForTime, which empties the builder before each format so results do not pile
     * up.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    /**
     * Changed only by onClick, toggleFullScreen and attach, each of which refreshes the button
     * icon afterwards.
     */
    private boolean mFullScreen;

    // 隐藏媒体进度条
    private static final int FADE_OUT = 1;
    // 更新进度条
    private static final int SHOW_PROGRESS = 2;

    /**
     * Milliseconds the bar stays up after the last interaction before FADE_OUT hides it.
     */
    private static final int HIDE_TIMEOUT = 3000;

    /**
     * Built without an explicit Looper, so it runs on the thread that constructs the holder; the
     * view updates it triggers need that to be the main thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case FADE_OUT:
                    hideMPBar();
                    break;
                case SHOW_PROGRESS:
                    // Next refresh lands on the next whole second of playback: at position 12,340
                    // ms the delay is 1000 - 340 = 660 ms.
                    pos = setProgress();
                    if (mBarShowing && mVideoView.isPlaying()) {
                        msg = mHandler.obtainMessage(SHOW_PROGRESS);
                        mHandler.sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
            return false;
        }
    });

    public boolean isCompletion() {
        return completion;
    }

    /**
     * 调用下面这个函数前，需要调用setContentView;
     *
     * @param view 为setContentView的参数model中的一个元素;
     */
    public void attach(View view, Context context) {
        attach(view, context, false);
    }

    /**
     * If the view's id equals the identifier resolved for mp_container it becomes the root,
     * otherwise mp_container is looked up beneath it; every child is then found by name through
     * getIdentifier, so the layout must use exactly these names.
     */
    public void attach(View view, Context context, boolean isLive) {
        if (view.getId() == context.getResources().getIdentifier("mp_container", "layout", context.getPackageName())) {
            this.mRootView = (ViewGroup) view;
        } else {
            this.mRootView = (ViewGroup) view.findViewById(context.getResources().getIdentifier("mp_container", "id", context.getPackageName()));
        }
        this.mVideoView = (VideoView) mRootView.findViewById(context.getResources().getIdentifier("mp_videoview", "id", context.getPackageName()));
        this.mMediaBar = mRootView.findViewById(context.getResources().getIdentifier("mp_control_bar", "id", context.getPackageName()));
        this.mTxtCurrentTime = (TextView) mRootView.findViewById(context.getResources().getIdentifier("mp_control_time_current", "id", context.getPackageName()));
        this.mTxtTotalTime = (TextView) mRootView.findViewById(context.getResources().getIdentifier("mp_control_time_total", "id", context.getPackageName()));
        this.mProgress = (SeekBar) mRootView.findViewById(context.getResources().getIdentifier("mp_control_progress", "id", context.getPackageName()));
        this.mBtnPlayPause = (ImageView) mRootView.findViewById(context.getResources().getIdentifier("mp_control_playpause", "id", context.getPackageName()));
        this.mBtnFullScreen = (ImageView) mRootView.findViewById(context.getResources().getIdentifier("mp_control_fullscreen", "id", context.getPackageName()));

        //缓冲
        this.mLoading = (View) mRootView.findViewById(context.getResources().getIdentifier("mp_pb_loading", "id", context.getPackageName()));
        // Seek bar works in thousandths of the duration; setProgress and the drag handler both
        // convert with this scale.
        mProgress.setMax(1000);

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        mBtnPlayPause.setOnClickListener(this);
        mBtnFullScreen.setOnClickListener(this);

        // Touch listener consumes every touch on the video, so taps and pinches are handled only
        // there.
        mVideoView.setOnTouchListener(new VVTouchListener());//不用再设置击事件，进度条显示隐藏，全屏.

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Speed is reset to normal each time a source is prepared.
                mp.setPlaybackSpeed(1.0f);
                if (mBufferingListener != null)
                    mBufferingListener.onPrepared();
            }
        });

        // KVideoView registers itself as the VideoView completion listener in its constructor, so
        // setOnCompletionListener would replace that and drop its onEnd callback; the holder hooks
        // in through setCompletionListener instead.
        if (mVideoView instanceof KVideoView) {
            ((KVideoView) mVideoView).setCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    updatePausePlay();
                    completion = true;
                }
            });
        } else {
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    updatePausePlay();
                    completion = true;
                }
            });
        }

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(mVideoView.getContext(), "Error", Toast.LENGTH_LONG).show();
                mLoading.setVisibility(View.GONE);
                updatePausePlay();
                // Error hides the loading view and shows the bar so the user can retry.
                showMPBar(HIDE_TIMEOUT);//缓冲错误的时候应该显示控制栏。
                return false;
            }
        });

        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //当SeekBar进度发生变化后，通过VideoView的seekTo方法把播放头跳到对应的位置
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {       //停止滚动
                // Maps the 0..1000 bar value back to milliseconds: progress 250 on a 200,000 ms
                // clip gives 0.25 × 200,000 = 50,000 ms.
                double xx = (double) seekBar.getProgress() / 1000;
                double yy = xx * mVideoView.getDuration();
                mVideoView.seekTo(Math.round(yy));
                showMPBar(HIDE_TIMEOUT);
                int progress = Integer.parseInt(String.valueOf(mVideoView.getCurrentPosition()));
                mProgressStr = progress;
                Log.d("ooo" + yy, "ooo" + yy);
                Log.d("ooo" + mVideoView.getDuration(), "ooo" + mVideoView.getDuration());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {     // 开始滚动
                // While dragging, the periodic refresh and the pending hide are stopped so the
                // thumb is not pulled back and the bar does not vanish; onStopTrackingTouch
                // restarts both through showMPBar.
                mHandler.removeMessages(SHOW_PROGRESS);
                mHandler.removeMessages(FADE_OUT);
                onProgressChanged(seekBar, seekBar.getProgress(), true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {// 物理状态变化
                // Ignores the dragged value and fromUser: it stores the player's current position,
                // so during a drag this is where playback is, not where the thumb is.
                int mprogress = Integer.parseInt(String.valueOf(mVideoView.getCurrentPosition()));
                mProgressStr = mprogress;
            }
        });

        isLive(isLive);

        // Bar starts as showing, so the first showMPBar skips the visibility branch and only
        // refreshes and schedules.
        mFullScreen = false;
        mBarShowing = true;

        updateFullScreen();
        setProgress();

        mVideoView.requestFocus();
        mMediaBar.requestFocus();
    }

    /**
     * Live sources hide the seek bar and both time labels with INVISIBLE rather than GONE, so the
     * control bar keeps its layout.
     */
    public void isLive(boolean isLive) {
        if (isLive) {
            mProgress.setVisibility(View.INVISIBLE);
            mTxtCurrentTime.setVisibility(View.INVISIBLE);
            mTxtTotalTime.setVisibility(View.INVISIBLE);
        } else {
            mProgress.setVisibility(View.VISIBLE);
            mTxtCurrentTime.setVisibility(View.VISIBLE);
            mTxtTotalTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Milliseconds, not the 0..1000 seek-bar value.
     */
    public int getProgress() {
        return mProgressStr;
    }

    public void setOnFullScreenListener(OnFullScreenListener listener) {
        this.mFullScreenListener = listener;
    }

    public void setOnBuffingListener(OnBufferingListener listener) {
        this.mBufferingListener = listener;
    }

    /**
     * Resets completion and shows the view even for an empty path, but only a non-empty path loads
     * the source, registers the info listener, shows the loading view and notifies the buffering
     * listener; the loading view is hidden again by MEDIA_INFO_BUFFERING_END or an error.
     */
    public void setVideoUrl(String path) {//视频网址
        completion = false;
        mVideoView.setVisibility(View.VISIBLE);
        if (!KUtil.isEmptyString(path)) {
            mVideoView.setVideoURI(Uri.parse(path));
            mVideoView.requestFocus();
            mVideoView.setOnInfoListener(this);

            showMPBar(SHOW_PROGRESS);
            mLoading.setVisibility(View.VISIBLE);

            if (mBufferingListener != null)
                mBufferingListener.onBuffering(0);
        }
    }

    /**
     * 设置mMediaPath
     */
    public void setVideoPath(String path) {//视频本地地址
        // A path equal to the current one is ignored, so repeated calls do not restart loading.
        if (!mMediaPath.equals(path)) {

            this.mMediaPath = path;

            setVideoUrl(path);
        }
    }

    /**
     * 主要用于destroy释放VideoView
     */
    public void release() {//该函数对应setContentView的Activity里的onDestroy
        // Call from the owning Activity's onDestroy; playback is stopped and the view hidden.
        mVideoView.stopPlayback();
        mVideoView.setVisibility(View.GONE);
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    /**
     * Notifies the listener only when the state actually changes, unlike the full-screen button in
     * onClick, which always flips it.
     */
    public void toggleFullScreen(boolean full) {
        if (mFullScreen != full) {
            mFullScreen = full;
            doFullScreen();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnPlayPause) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            } else {
                // Source is reloaded from mMediaPath, so replay only loads something when the clip
                // was set through setVideoPath.
                if (completion) {
                    setVideoUrl(mMediaPath);//playCompletion播放结束
                } else {
                    mVideoView.start();
                }
            }
        } else if (v == mBtnFullScreen) {
            mFullScreen = !mFullScreen;
            doFullScreen();
        }
        // A click on either button restarts the hide timer.
        showMPBar(HIDE_TIMEOUT);
    }

    /**
     * Level 1 shows the pause icon while playing and level 0 the play icon otherwise; both come
     * from the image's level-list drawable.
     */
    private void updatePausePlay() {
        boolean playing = mVideoView.isPlaying();
        mBtnPlayPause.setImageLevel(playing ? IMAGE_LEVEL_PAUSE : IMAGE_LEVEL_PLAY);
    }

    /**
     * Each call queues an immediate SHOW_PROGRESS, which restarts the once-per-second refresh; a
     * timeout of 0 leaves the bar up with no hide scheduled.
     */
    private void showMPBar(int timeout) {
        if (!always_hide) {
            if (!mBarShowing) {
                setProgress();
                mMediaBar.setVisibility(View.VISIBLE);
                mMediaBar.requestFocus();
                mBarShowing = true;
            }
            updatePausePlay();
            mHandler.sendEmptyMessage(SHOW_PROGRESS);//显示进度条
            Message msg = mHandler.obtainMessage(FADE_OUT);
            // Any earlier FADE_OUT is dropped so the hide timer counts from this call.
            if (timeout != 0) {
                try {
                    mHandler.removeMessages(FADE_OUT);
                } catch (IllegalArgumentException ignored) {
                }
                mHandler.sendMessageDelayed(msg, timeout);
            }
        }
    }

    /**
     * Stops the refresh chain before hiding, and does nothing when the bar is already hidden.
     */
    private void hideMPBar() {
        if (mBarShowing) {
            try {
                mHandler.removeMessages(SHOW_PROGRESS);
            } catch (IllegalArgumentException ignored) {
            }
            mBarShowing = false;
            mMediaBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sets visibility directly without touching mBarShowing or the handler; with true, always_hide
     * also keeps showMPBar from showing the bar again.
     */
    public void hideMPBar(boolean hide) {
        if (hide) {
            always_hide = true;
            mMediaBar.setVisibility(View.GONE);
        } else {
            always_hide = false;
            mMediaBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the position in milliseconds so the handler can align its next refresh to a whole
     * second.
     */
    private long setProgress() {
        long position = mVideoView.getCurrentPosition();
        long duration = mVideoView.getDuration();
        if (mProgress != null) {
            // A duration of 0 or less, as before the source is prepared, leaves the primary
            // progress unchanged and avoids dividing by zero.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
            int percent = mVideoView.getBufferPercentage();
            // Buffer percentage 0..100 is scaled by 10 to the bar's 0..1000 range.
            mProgress.setSecondaryProgress(percent * 10);
        }

        int data = (int) (duration / 1000 / 60);//除以1000之后是秒，再除以60是分钟
        int data1 = (int) (duration / 1000) % 60;//求出剩余秒数
        // Minutes and seconds are each padded to two digits, and minutes are not folded into
        // hours: 125,000 ms shows 02:05 and 3,725,000 ms shows 62:05.
        if (data1 > 9 && data > 9) {
            mTxtTotalTime.setText(data + ":" + data1);
        } else if (data1 < 10 && data > 9) {
            mTxtTotalTime.setText(data + ":0" + data1);
        } else if (data1 > 9 && data < 10) {
            mTxtTotalTime.setText("0" + data + ":" + data1);
        } else if (data1 < 10 && data < 10) {
            mTxtTotalTime.setText("0" + data + ":0" + data1);
        }

        // Current position uses the same padding as the total time.
        int cData = (int) (position / 1000 / 60);
        int cData1 = (int) (position / 1000) % 60;
        if (cData1 > 9 && cData > 9) {
            mTxtCurrentTime.setText(cData + ":" + cData1);
        } else if (cData > 9 && cData1 < 10) {
            mTxtCurrentTime.setText(cData + ":0" + cData1);
        } else if (cData < 10 && cData1 > 9) {
            mTxtCurrentTime.setText("0" + cData + ":" + cData1);
        } else if (cData < 10 && cData1 < 10) {
            mTxtCurrentTime.setText("0" + cData + ":0" + cData1);
        }

        return position;
    }

    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Listener is called before the icon is refreshed, and mFullScreen must already hold the new
     * state.
     */
    private void doFullScreen() {
        if (mFullScreenListener != null) {
            if (mFullScreen) {
                mFullScreenListener.onEnter();
            } else {
                mFullScreenListener.onExit();
            }
        }
        updateFullScreen();
    }


    private void updateFullScreen() {
        // Reuses level 1 for the full-screen icon and level 0 for the normal one.
        mBtnFullScreen.setImageLevel(mFullScreen ? IMAGE_LEVEL_PAUSE : IMAGE_LEVEL_PLAY); //需要在主线程更新
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    //这里可以得到播放器当前状态
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
                mLoading.setVisibility(View.VISIBLE);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                mVideoView.start();
                mLoading.setVisibility(View.GONE);
                showMPBar(HIDE_TIMEOUT);
                break;
        }
        return true;
    }

    /**
     * Two-finger spread or pinch toggles full screen; every other touch action shows the bar.
     */
    private class VVTouchListener implements View.OnTouchListener {
        private float olddist = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Spacing is recorded when a second finger lands, to compare when one lifts.
                    olddist = spacing(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    float dist = spacing(event);
                    // Threshold of 50 applies to squared pixel distances, so the finger movement
                    // needed shrinks as fingers move apart: at about 100 px apart, a change of
                    // roughly a quarter pixel is enough.
                    if ((olddist - dist) > 50 && mFullScreen)
                        toggleFullScreen(false);
                    else if ((dist - olddist) > 50 && !mFullScreen)
                        toggleFullScreen(true);
                    break;

                // Covers down, move and final up, so any ordinary touch restarts the hide timer.
                default:
                    showMPBar(HIDE_TIMEOUT);
                    break;
            }
            return true;
        }

        // 两指间距离的平方
        @SuppressLint("FloatMath")
        private float spacing(MotionEvent event) {
            // Reads pointers 0 and 1, which exist because this is only called on pointer down and
            // up events; the result is the ceiling of the squared distance.
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.ceil(x * x + y * y);
        }
    }

}
