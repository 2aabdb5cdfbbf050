/*
 * Wraps the video view found in a layout and coordinates its playback, buffering indicator, full
 * and half screen switching, and time-shift seeking. initView must run first. It finds the view,
 * installs a controller plus info and prepared listeners, and routes the view's play-state
 * callbacks through mTimePlayStateListener to every listener added with addPlayStateListener.
 * Screen mode follows the controller's screen toggle, and onBackPressed turns that toggle off
 * before letting the screen close. For time-shift views, initGesture ties seek-bar drags and
 * horizontal scrolls to the shared curMillis value, which is shown in the info view and passed to
 * the gesture listener when the finger lifts.
 */
package com.teltezo.newmediabaselibs.module.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltezo.baselibs.core.KProgressHelper;
import com.teltezo.baselibs.ui.view.KToggleImageButton;
import com.teltezo.baselibs.utils.KScreenUtils;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.baselibs.utils.KValidateUtils;
import com.teltezo.newmediabaselibs.R;
import com.teltezo.newmediabaselibs.module.view.KBaseVideoView;
import com.teltezo.newmediabaselibs.module.view.KMediaController;
import com.teltezo.newmediabaselibs.module.view.KTimeShiftVideoView;
import com.teltezo.newmediabaselibs.module.view.KVideoView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放器工具类
 */
public class KVideoHelper implements MediaPlayer.OnInfoListener {
    private final String TAG = KVideoHelper.class.getSimpleName();

    /**
     * Holds either a KVideoView or a KTimeShiftVideoView, since initView rejects anything else.
     * getVideoView and getTimeShiftVideoView each cast it to one of these types, so callers must
     * know which kind the layout contains.
     */
    KBaseVideoView mBaseVideoView;
    View mPlayerLayout;
    /**
     * Optional overlay for the selected seek time; mPlayerInfoSelectTime is looked up only when
     * this view is present.
     */
    View mPlayerInfo;
    TextView mPlayerInfoSelectTime;
    KProgressHelper mProgressHelper;
    //====触屏事件所需要的
    GestureDetectorCompat mGestureDetectorCompat;
    TimeShiftVideoViewGestureListener mTimeShiftVideoViewGestureListener;
    /**
     * Captured in initView. halfScreen sets the player height to a third of it, for example 1920
     * gives 640.
     */
    int screenHeight;
    /**
     * Position chosen by the current drag or scroll. It is reset to 0 on every touch down, and a
     * value of 0 or less at finger lift means nothing is sent to the gesture listener.
     */
    private long curMillis;
    //===========================

    /**
     * <播放状态集合>
     */
    private List<KVideoView.OnPlayStateListener> mPlayStateListeners = new ArrayList<>();

    public void initView(Activity activity) {
        Window window = activity.getWindow();
        View contentView = window.getDecorView();
        initView(contentView);
    }

    /**
     * A missing or unsupported video view throws IllegalStateException before the progress helper,
     * controller or any listener is attached. Each later step relies on mBaseVideoView being set.
     */
    public void initView(View contentView) {
        screenHeight = KScreenUtils.getScreenHeight(contentView.getContext());
        mBaseVideoView = (KBaseVideoView) contentView.findViewById(R.id.teltezo_mm_media_player_view);
        if (mBaseVideoView == null) {
            throw new IllegalStateException("VideoView is null");
        }
        if (mBaseVideoView instanceof KVideoView) {
            ((KVideoView) mBaseVideoView).setPlayStateListener(mTimePlayStateListener);
        } else if (mBaseVideoView instanceof KTimeShiftVideoView) {
            ((KTimeShiftVideoView) mBaseVideoView).setPlayStateListener(mTimePlayStateListener);
        } else {
            throw new IllegalStateException("View is not VideoView");
        }
        mProgressHelper = KProgressHelper.with(contentView);
        mPlayerLayout = contentView.findViewById(R.id.teltezo_mm_media_player_layout);
        mPlayerInfo = contentView.findViewById(R.id.teltezo_mm_media_player_info);
        if(mPlayerInfo!=null) {
            mPlayerInfoSelectTime = (TextView) contentView.findViewById(R.id.teltezo_mm_media_player_info_select_time);
        }
        mBaseVideoView.setMediaController(new KMediaController(contentView.getContext()));
        mBaseVideoView.setOnInfoListener(this);
        mBaseVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Resets the playback speed to normal each time a source finishes preparing.
                mediaPlayer.setPlaybackSpeed(1.0f);
            }
        });

        //当播放结束后会自动将控制器的进度条重置为0
        addPlayStateListener(new KVideoView.EmptyOnPlayStateListener() {
            @Override
            public void onEnd() {
                // The progress reset applies only to a KVideoView; a time-shift view is left as it
                // is.
                if (getBaseVideoView() instanceof KVideoView) {
                    getVideoView().getMediaController().getProgress().setProgress(0);
                }
            }
        });
    }

    public View getPlayerLayout() {
        return mPlayerLayout;
    }

    /**
     * 全屏
     *
     * @param playLayout
     * @param AndroidVersion
     * @param ScaleVersion
     */
    public void fullScreen(Activity activity, View playLayout, int AndroidVersion, float ScaleVersion) {
        // Stretches the container to fill its parent, forces landscape, then redoes the video
        // layout with the given arguments. A null playLayout skips only the resize.
        if (playLayout != null) {
            ViewGroup.LayoutParams layoutParams = playLayout.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playLayout.setLayoutParams(layoutParams);
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setVideoLayout(AndroidVersion, ScaleVersion);
    }

    /**
     * 全屏
     *
     * @param playLayout
     */
    public void fullScreen(Activity activity, View playLayout) {
        // Forwards the fixed arguments 3 and 0f.
        fullScreen(activity, playLayout, 3, 0f);
    }

    /**
     * 半屏
     *
     * @param playLayout
     * @param AndroidVersion
     * @param ScaleVersion
     */
    public void halfScreen(Activity activity, View playLayout, int AndroidVersion, float ScaleVersion) {
        // Sets the container to full width and a third of screenHeight, forces portrait, then
        // redoes the video layout.
        if (playLayout != null) {
            ViewGroup.LayoutParams layoutParams = playLayout.getLayoutParams();
            layoutParams.height = screenHeight / 3;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playLayout.setLayoutParams(layoutParams);
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setVideoLayout(AndroidVersion, ScaleVersion);
    }

    /**
     * 半屏
     *
     * @param playLayout
     */
    public void halfScreen(Activity activity, View playLayout) {
        // Forwards the same fixed arguments 3 and 0f as the short fullScreen.
        halfScreen(activity, playLayout, 3, 0f);
    }

    public boolean onBackPressed() {
        boolean isFinish;
        // A checked screen toggle means full screen. The first back press unchecks it and returns
        // false so the caller stays on screen. When the toggle is already off, it returns true so
        // the caller can finish.
        boolean checked = getBaseVideoView().getMediaController().getScreen().isChecked();
        if (checked) {
            getBaseVideoView().getMediaController().getScreen().toggle();
            isFinish = false;
        } else {
            isFinish = true;
        }
        return isFinish;
    }

    /**
     * Hides the controller at once and shows it again from a posted runnable, so the show happens
     * on a later pass of the view's message queue rather than in this call.
     */
    public void hideShowMediaController() {
        getBaseVideoView().getMediaController().hide();
        getBaseVideoView().getMediaController().post(new Runnable() {
            @Override
            public void run() {
                getBaseVideoView().getMediaController().show();
            }
        });
    }

    public void setVideoPath(String path) {
        mBaseVideoView.setVideoPath(path);
        mBaseVideoView.requestFocus();

    }

    /**
     * Works only with a time-shift view, because getTimeShiftVideoView casts; a KVideoView throws
     * ClassCastException. The shift duration is set before the path is applied.
     */
    public void setVideoPathLive(String path) {
        // 设置允许最长时移时间
        getTimeShiftVideoView().setTimeShiftDuration(86400000L);
        setVideoPath(path);
    }

    /**
     * 回调播放状态
     */
    KVideoView.OnPlayStateListener mTimePlayStateListener = new KVideoView.OnPlayStateListener() {
        @Override
        public void onStart() {
            if (!KValidateUtils.isItemEmpty(mPlayStateListeners)) {
                for (KVideoView.OnPlayStateListener playStateListener : mPlayStateListeners) {
                    playStateListener.onStart();
                }
            }
        }

        @Override
        public void onEnd() {
            if (!KValidateUtils.isItemEmpty(mPlayStateListeners)) {
                for (KVideoView.OnPlayStateListener playStateListener : mPlayStateListeners) {
                    playStateListener.onEnd();
                }
            }
        }

        @Override
        public void onPause() {
            if (!KValidateUtils.isItemEmpty(mPlayStateListeners)) {
                for (KVideoView.OnPlayStateListener playStateListener : mPlayStateListeners) {
                    playStateListener.onPause();
                }
            }
        }
    };


    public KBaseVideoView getBaseVideoView() {
        return mBaseVideoView;
    }

    public KTimeShiftVideoView getTimeShiftVideoView() {
        return (KTimeShiftVideoView) mBaseVideoView;
    }

    public void setVideoLayout(int AndroidVersion) {
        setVideoLayout(AndroidVersion, 0f);
    }

    public void setVideoLayout() {
        // Posted so that setVideoLayout runs on a later pass of the view's message queue instead
        // of inside the current call.
        getBaseVideoView().post(new Runnable() {
            @Override
            public void run() {
                getBaseVideoView().setVideoLayout();
            }
        });
    }

    public void setVideoLayout(final int AndroidVersion, final float ScaleVersion) {
        // Used by fullScreen and halfScreen after they change the container size and orientation;
        // posting puts the relayout after those calls return.
        getBaseVideoView().post(new Runnable() {
            @Override
            public void run() {
                getBaseVideoView().setVideoLayout(AndroidVersion, ScaleVersion);
            }
        });
    }

    public void setScreenListener(final ScreenListener listener) {
        // Replaces any earlier handler on the toggle. Checked calls listener.fullScreen and
        // unchecked calls halfScreen, and onFinish follows in both cases.
        getBaseVideoView().getMediaController().getScreen().setOnCheckedChangeListener(new KToggleImageButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(KToggleImageButton buttonView, boolean isChecked) {
                if (isChecked) {
                    listener.fullScreen(getBaseVideoView());
                } else {
                    listener.halfScreen(getBaseVideoView());
                }
                listener.onFinish();
            }
        });
    }

    /**
     * <全屏、半屏监听器>
     */
    public interface ScreenListener {

        void fullScreen(KBaseVideoView videoView);

        void halfScreen(KBaseVideoView videoView);

        void onFinish();
    }

    public KVideoView getVideoView() {
        return (KVideoView) mBaseVideoView;
    }

    /**
     * The null check makes release and onDestroy do nothing if initView never found a view.
     */
    public void release() {
        // Stops playback whether playing or paused.
        if (mBaseVideoView != null) {
            mBaseVideoView.stopPlayback();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // On buffering start it pauses only when playing and shows the progress helper. On
        // buffering end it always calls start and hides the helper. It returns true for every info
        // code, including ones it ignores.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // 开始缓存，暂停播放
            if (mBaseVideoView.isPlaying()) {
                mBaseVideoView.pause();
            }
            mProgressHelper.VISIBLE();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            // 缓存完成，继续播放
            mBaseVideoView.start();
            mProgressHelper.GONE();
        }
        return true;
    }

    /**
     * 添加播放状态监听器
     *
     * @param playStateListener
     */
    public void addPlayStateListener(KVideoView.OnPlayStateListener playStateListener) {
        mPlayStateListeners.add(playStateListener);
    }

    /**
     * 设置时移的监听器
     *
     * @param listener
     */
    public void setTimeShiftListener(KTimeShiftVideoView.TimeShiftListener listener) {
        ((KTimeShiftVideoView) mBaseVideoView).setTimeShiftListener(listener);
    }

    /**
     * Needs a time-shift view and an existing time text view. The argument is a Context used only
     * to build the gesture detector.
     */
    public void initGesture(Context contentView) {

        //显示时间
        getTimeShiftVideoView().getMediaController().setPublicSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both progress changes and the start of tracking read the controller's time for
                // the current thumb position and show it. Stopping tracking only hides the
                // overlay.
                curMillis = getTimeShiftVideoView().getMediaController().getProgressTimeMillis();
                mPlayerInfoSelectTime.setText(StringUtils.generateTime(curMillis));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                KUIUtils.viewVisible(mPlayerInfo);
                curMillis = getTimeShiftVideoView().getMediaController().getProgressTimeMillis();
                mPlayerInfoSelectTime.setText(StringUtils.generateTime(curMillis));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                KUIUtils.viewGone(mPlayerInfo);
            }
        });

        // 触屏事件
        mGestureDetectorCompat = new GestureDetectorCompat(contentView, new GestureDetector.SimpleOnGestureListener() {
            private boolean isOne;
            private float oldX;

            @Override
            public boolean onDown(MotionEvent e) {
                // Each touch down clears the scroll state, so the next scroll reads the start time
                // from the controller again.
                isOne = false;
                curMillis = 0;
                return super.onDown(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // When not playing, scrolls are ignored and the event is reported as handled.
                if (getTimeShiftVideoView() != null && getTimeShiftVideoView().isPlaying()) {
                    // The first scroll of a gesture takes the controller's time and the start x.
                    // Each later event moves curMillis by a fixed 10000 whatever the distance:
                    // down when the finger went left, up otherwise. For example, starting at
                    // 60000, three rightward events give 90000.
                    if (!isOne) {
                        KUIUtils.viewVisible(mPlayerInfo);
                        curMillis = getTimeShiftVideoView().getMediaController().getProgressTimeMillis();
                        oldX = e1.getX();
                        isOne = true;
                    } else {
                        float e2X = e2.getX();
                        if (oldX > e2X) {
                            curMillis -= 1000 * 10;
                        } else {
                            curMillis += 1000 * 10;
                        }
                        // Direction is judged between consecutive events, not from the gesture's
                        // start point.
                        oldX = e2X;
                    }
                    Log.i(TAG, "onScroll curMillis:" + curMillis);
                    String time = StringUtils.generateTime(curMillis);
                    mPlayerInfoSelectTime.setText(time);

                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
                return true;
            }

        });
        // Receives every touch on the video view. Cancel hides the overlay, and a lift hides it
        // and sends curMillis to the gesture listener. Other events, and lifts with a positive
        // time, then go to the detector, and returning true keeps the event stream coming.
        mBaseVideoView.setVideoViewListener(new KBaseVideoView.VideoViewListener() {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    KUIUtils.viewGone(mPlayerInfo);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    KUIUtils.viewGone(mPlayerInfo);
                    //刚放下就会调用
                    if (curMillis <= 0) {
                        // A plain tap leaves curMillis at 0 from onDown, so this return skips both
                        // select and the detector.
                        return true;
                    }
                    if (mTimeShiftVideoViewGestureListener != null) {
                        mTimeShiftVideoViewGestureListener.select(curMillis);
                    }
                }
                mGestureDetectorCompat.onTouchEvent(event);
                return true;
            }
        });
    }

    public void setTimeShiftVideoViewGestureListener(TimeShiftVideoViewGestureListener mTimeShiftVideoViewGestureListener) {
        this.mTimeShiftVideoViewGestureListener = mTimeShiftVideoViewGestureListener;
    }

    /**
     * 获取移动的时间view
     *
     * @return
     */
    public View getPlayerInfo() {
        return mPlayerInfo;
    }

    /**
     * 算出来的毫秒
     */
    public interface TimeShiftVideoViewGestureListener {
        /**
         * 算出来的毫秒
         *
         * @param millis
         */
        void select(long millis);
    }

    /**
     * 与Activity对象生命周期对接
     */
    public void onPause() {
        // These three calls forward the host's lifecycle to the video view. onDestroy stops
        // playback through release.
        getBaseVideoView().pause();
    }

    public void onResume() {
        getBaseVideoView().resume();
    }

    public void onDestroy() {
        release();
    }
}
