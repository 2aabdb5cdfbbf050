/*
 * Drives an ad area with two parts: a pause-ad image and a video player. attachImage and
 * attachVideo look up their views and must run before the methods that use those fields. While a
 * video plays, a Timer posts message 291 to a Handler once a second, and the Handler writes the
 * position and duration into seekText. The timer starts on the player's onStart and stops on
 * onEnd, on prepare and on release. Buffering events pause the video behind a progress bar and
 * restart it afterwards. Play-state events are also passed to an optional outside listener.
 */
package com.teltezo.newmediabaselibs.module.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.newmediabaselibs.R;
import com.teltezo.newmediabaselibs.module.model.Ad;
import com.teltezo.newmediabaselibs.module.view.KVideoView;

import io.vov.vitamio.MediaPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 广告控件
 *
 */
public class AdViewHelper implements MediaPlayer.OnInfoListener {
	private final String TAG = AdViewHelper.class.getSimpleName();
	private KVideoView mKVideoView;
	private ProgressBar mProgressBar;
	private TextView seekText;
	private ImageView imageView;

	/**
	 * startTimer always calls stopTimer first, which nulls this field and mTimerTask, so each
	 * start uses a fresh Timer and TimerTask. A cancelled Timer cannot take new tasks, and a
	 * TimerTask cannot be scheduled twice.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Optional listener set by setPlayStateListener; it may stay null, so each forward checks it
	 * first.
	 */
	private KVideoView.OnPlayStateListener mPlayStateListener;
	private View rootVideoView;
	private View rootImageView;

	public void attachImage(Activity activity) {
		rootImageView = activity.findViewById(R.id.teltezo_mm_ad_image_root);

		// The close button is optional; tapping it hides the whole image root, not just the
		// ImageView.
		View imageClose = activity.findViewById(R.id.teltezo_mm_ad_image_close);
		if (imageClose != null) {
			imageClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					KUIUtils.viewGone(rootImageView);
				}
			});
		}

		// The ImageView is required; a layout without it fails here with IllegalStateException.
		imageView = (ImageView) activity.findViewById(R.id.teltezo_mm_ad_image_view);
		if (imageView == null) {
			throw new IllegalStateException("ImageView is null");
		}
	}

	public void attachVideo(Activity activity) {
		rootVideoView = activity.findViewById(R.id.teltezo_mm_ad_video_root);
		mKVideoView = (KVideoView) activity.findViewById(R.id.teltezo_mm_ad_video_view);
		mProgressBar = (ProgressBar) activity.findViewById(R.id.teltezo_mm_ad_video_progress);
		seekText = (TextView) activity.findViewById(R.id.teltezo_mm_ad_video_seek_text);
		if (mKVideoView == null) {
			throw new IllegalStateException("KVideoView is null");
		}
		// The internal listener wraps the outside one, so timer and seek-text handling happen even
		// when no outside listener is set.
		mKVideoView.setPlayStateListener(timePlayStateListener);
		mKVideoView.setOnInfoListener(this);
		mKVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// On prepare, the playback speed is reset to 1.0 and any running timer is stopped;
				// the timer starts again through onStart.
				mp.setPlaybackSpeed(1.0f);
				stopTimer();
			}
		});
	}

	/**
	 * The Handler is bound to the Looper of the thread that builds this helper. The timer posts
	 * here, so seekText is not touched from the timer thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 291: {
				// Integer division of milliseconds gives whole seconds, e.g. position 65400 and
				// duration 120000 show "65/120秒".
				long position = mKVideoView.getCurrentPosition();
                long duration = mKVideoView.getDuration();
                Log.i(TAG, "position :" + position/1000 + "  duration :" + duration/1000);
				seekText.setText(String.format("%s/%s秒", position / 1000, duration / 1000));
			}
				break;
			}
			// Returning false lets the message reach Handler.handleMessage as well, which does
			// nothing in the base class.
			return false;
		}
	});

	private void startTimer() {
		// Stopping first means repeated onStart calls never leave two timers running.
		stopTimer();
        if(mTimer==null){
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                public void run() {
                    mHandler.sendEmptyMessage(291);
                }
            };
        }
		// The first tick runs at once (delay 0), then one every 1000 ms.
		mTimer.schedule(mTimerTask, 0, 1000 * 1);// 1秒执行一次
	}

	private void stopTimer() {
		// This does nothing when no timer is scheduled, so it can be called from prepare, end and
		// release in any order.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;

		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * The video area is made visible before the path is set; attachVideo must already have run.
	 */
	public void setVideoPath(String path) {
		visibleVideoView();
		mKVideoView.setVideoPath(path);
	}

	public void release() {
		stopTimer();
		// This null check lets release be called even when attachVideo never ran.
		if (mKVideoView != null)
			mKVideoView.stopPlayback();
	}

	/**
	 * The view is hidden first, then playback is stopped if it is running.
	 */
	public void stopGoneVideo() {
		goneVideoView();
		stopVideo();
	}

	public void stopVideo() {
		// Only a playing video is released; in any other state nothing changes.
		if (getKVideoView().isPlaying()) {
			release();
		}
	}

	public KVideoView getKVideoView() {
		return mKVideoView;
	}

	public void goneVideoView() {
		KUIUtils.viewGone(rootVideoView);
		KUIUtils.viewGone(mKVideoView);
		// Focus follows visibility: it is cleared when the player is hidden and requested when it
		// is shown.
		mKVideoView.clearFocus();
	}

	public void visibleVideoView() {
		KUIUtils.viewVisible(rootVideoView);
		KUIUtils.viewVisible(mKVideoView);
		mKVideoView.requestFocus();
	}

	public boolean isVideoViewShow() {
		// Returns false before attachVideo, since the root is still null.
		return rootVideoView != null && rootVideoView.getVisibility() == View.VISIBLE;
	}

	public boolean isImageViewShow() {
		return rootImageView != null && rootImageView.getVisibility() == View.VISIBLE;
	}

	public void goneImageView() {
		KUIUtils.viewGone(rootImageView);
	}

	public void visibleImageView() {
		KUIUtils.viewVisible(rootImageView);
	}

	public ImageView getImageView() {
		return imageView;
	}

	/**
	 * The image is shown only while not playing. It is fetched only when the ImageView has no
	 * drawable yet, so later calls keep the first picture, even for a different ad.
	 */
	public void loadPauseAdImage(Ad ad, boolean isPlaying) {
		if (isPlaying) {
			goneImageView();
		} else {
			visibleImageView();
			if (getImageView().getDrawable() == null) {
				KPicassoUtils.get().displayImage(ad.getContent(), getImageView());
			}
		}
	}

	/**
	 * Each side is cut by a third, e.g. 900x600 becomes 600x400.
	 */
	public void setImageViewSize(int width, int height) {
		int wPadding = width / 3;
		int hPadding = height / 3;
		imageView.setLayoutParams(new FrameLayout.LayoutParams(width - wPadding, height - hPadding));
	}

	KVideoView.OnPlayStateListener timePlayStateListener = new KVideoView.OnPlayStateListener() {

		@Override
		public void onStart() {
			// Playback start shows the seek text and starts the one-second timer before the
			// outside listener hears of it.
			KUIUtils.viewVisible(seekText);
			startTimer();
			if (mPlayStateListener != null) {
				mPlayStateListener.onStart();
			}
		}

		@Override
		public void onEnd() {
			// Playback end hides the seek text and stops the timer.
			KUIUtils.viewGone(seekText);
			stopTimer();
			if (mPlayStateListener != null) {
				mPlayStateListener.onEnd();
			}
		}

		@Override
		public void onPause() {
			if (mPlayStateListener != null) {
				mPlayStateListener.onPause();
			}
		}

	};

	public void setPlayStateListener(KVideoView.OnPlayStateListener onPlayStateListener) {
		this.mPlayStateListener = onPlayStateListener;
	}

	// 缓冲开始时暂停并显示进度条，缓冲结束后继续播放
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// The video is paused only if it is playing; the progress bar shows either way. On
		// buffering end, start is called without checking the previous state.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			if (mKVideoView.isPlaying()) {
				mKVideoView.pause();
			}
			KUIUtils.viewVisible(mProgressBar);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			mKVideoView.start();
			KUIUtils.viewGone(mProgressBar);
		}
		return false;
	}
}
