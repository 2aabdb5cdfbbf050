/*
 * Drives a media player view and its control bar. attach resolves the views by resource name and
 * wires the listeners, so it must run before any other method. Player callbacks update the
 * play/pause icon and loading spinner. A Handler drives two messages: SHOW_PROGRESS repaints the
 * seek bar and time labels about once a second while the bar shows and the video plays, and
 * FADE_OUT hides the bar after an idle timeout. Clicks, touches and seek drags call showMPBar to
 * restart that timeout, and full-screen changes are reported to an optional listener.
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

import java.util.Formatter;
import java.util.Locale;

public class AudioViewHolder implements View.OnClickListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {
	private ViewGroup mRootView; // 播放器的父布局

	private View mMediaBar, mLoading; // 媒体控制栏，loading
	private TextView mTxtCurrentTime, mTxtTotalTime; // 播放时间，总时长
	private SeekBar mProgress; // 播放进度
	private ImageView mBtnPlayPause; // 播放或暂停的按钮
	private ImageView mBtnFullScreen; // 全屏或部分屏幕的按钮
	public MyVideoView mVideoView;
	// 图片等级，可调用setImageLevel选择不同的效果
	public static final int IMAGE_LEVEL_PLAY = 0; // 播放键
	public static final int IMAGE_LEVEL_PAUSE = 1; // 暂停键
	public static final int IMAGE_LEVEL_STOP = 2; // 结束键
	public static final int IMAGE_LEVEL_NONE = 5; // 空键

	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private boolean mBarShowing;
	/**
	 * When true, showMPBar does nothing, so neither touches nor callbacks can bring the bar back
	 * until hideMPBar(false) clears it.
	 */
	private boolean always_hide = false;// 媒体控制栏始终隐藏
	private String mMediaPath = "";
	private boolean mFullScreen; // 控制是否全屏
	/**
	 * Player position in milliseconds, not the 0..1000 seek bar value; it is refreshed only by
	 * seek bar events.
	 */
	private int mProgressStr; // 播放进度
	/**
	 * Views are looked up by name at runtime, so the layout must define each of these ids. If the
	 * parent's id matches the mp_container layout identifier, the parent itself is the root;
	 * otherwise the container is searched for inside it.
	 */
	public void attach(View parent, Context context) {
		if (parent.getId() == context.getResources().getIdentifier("mp_container", "layout", context.getPackageName())) {
			mRootView = (ViewGroup) parent;
		} else {
			mRootView = (ViewGroup) parent.findViewById(context.getResources().getIdentifier("mp_container", "id",
					context.getPackageName()));
		}
		mVideoView = (MyVideoView) mRootView.findViewById(context.getResources().getIdentifier("mp_videoview", "id",
				context.getPackageName()));
		mMediaBar = mRootView.findViewById(context.getResources().getIdentifier("mp_control_bar", "id",
				context.getPackageName()));
		mTxtCurrentTime = (TextView) mRootView.findViewById(context.getResources().getIdentifier("mp_control_time_current", "id",
				context.getPackageName()));
		mTxtTotalTime = (TextView) mRootView.findViewById(context.getResources().getIdentifier("mp_control_time_total", "id",
				context.getPackageName()));
		mProgress = (SeekBar) mRootView.findViewById(context.getResources().getIdentifier("mp_control_progress", "id",
				context.getPackageName()));
		mBtnPlayPause = (ImageView) mRootView.findViewById(context.getResources().getIdentifier("mp_control_playpause", "id",
				context.getPackageName()));
		mBtnFullScreen = (ImageView) mRootView.findViewById(context.getResources().getIdentifier("mp_control_fullscreen", "id",
				context.getPackageName()));
		mLoading = (View) mRootView.findViewById(context.getResources().getIdentifier("mp_pb_loading", "id",
				context.getPackageName()));

		// The seek bar works in thousandths of the duration, so a position of 30000 ms in a 120000
		// ms clip is shown as 250.
		mProgress.setMax(1000);
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		mBtnPlayPause.setOnClickListener(this);
		mBtnFullScreen.setOnClickListener(this);
		mVideoView.setOnTouchListener(new VVTouchListener());
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// On prepare, playback starts at normal speed, the spinner is hidden and the bar
				// is shown with a fresh 3 second fade.
				mp.setPlaybackSpeed(1.0f);
				mVideoView.start();
				mVideoView.requestFocus();
				mLoading.setVisibility(View.GONE);
				updatePausePlay();
				showMPBar(HIDE_TIMEOUT);
				if (mBufferingListener != null)
					mBufferingListener.onPrepared();
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				updatePausePlay();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(mVideoView.getContext(), "Error", Toast.LENGTH_LONG).show();
				mLoading.setVisibility(View.GONE);
				updatePausePlay();
				showMPBar(HIDE_TIMEOUT);
				return false;
			}
		});
		// Maps the 0..1000 thumb value back to milliseconds on release. For example, 250 in a
		// 120000 ms clip seeks to 30000.
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			//拖动结束，跳转到对应位置
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
					double xx =(double) seekBar.getProgress()/1000;
		            double yy = xx*mVideoView.getDuration();
					mVideoView.seekTo(Math.round(yy));
					showMPBar(HIDE_TIMEOUT);
					int progress =Integer.parseInt(String.valueOf(mVideoView.getCurrentPosition()));
					mProgressStr =progress;
					Log.d("ooo"+yy, "ooo"+yy);
					Log.d("ooo"+mVideoView.getDuration(), "ooo"+mVideoView.getDuration());
			}

			//开始拖动
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Both messages are cancelled so the bar stays up and the periodic repaint does
				// not move the thumb while it is dragged; showMPBar in onStopTrackingTouch
				// schedules them again.
				mHandler.removeMessages(SHOW_PROGRESS);
				mHandler.removeMessages(FADE_OUT);
				onProgressChanged(seekBar, seekBar.getProgress(), true);
			}

            //进度改变
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int mprogress =Integer.parseInt(String.valueOf(mVideoView.getCurrentPosition()));
				mProgressStr =mprogress;
			}
		});
		mFullScreen = false;
		mBarShowing = true;
		updateFullScreen();
		setProgress();
		mVideoView.requestFocus();
		mMediaBar.requestFocus();
	}
    //获得播放进度
   public int getProgress(){
	// Returns the position recorded at the last seek bar event, not the live player position.
	return mProgressStr;	
   }
	private OnBufferingListener mBufferingListener;

	public interface OnFullScreenListener {
		void onEnter();

		void onExit();
	}

	public interface OnBufferingListener {
		void onPrepared(); // 数据源准备完毕

		void onBuffering(int percent); // 数据源开始缓冲
	}

	private OnFullScreenListener mFullScreenListener = null;

	public void setOnFullScreenListener(OnFullScreenListener l) {
		mFullScreenListener = l;
	}

	/**
	 * The listener is told onBuffering(0) when a new path is set and onPrepared when the player is
	 * ready.
	 */
	public void setOnBuffingListener(OnBufferingListener l) {
		mBufferingListener = l;
	}

	public void setVideoPath(String path) {
		// Setting the same path again is ignored, and an empty path only makes the view visible
		// without loading anything.
		if (!mMediaPath.equals(path)) {
			mMediaPath = path;
			mVideoView.setVisibility(View.VISIBLE);
			if (!KUtil.isEmptyString(path)) {
				mVideoView.setVideoURI(Uri.parse(mMediaPath));
				mVideoView.requestFocus();
				mVideoView.setOnInfoListener(this);
				mLoading.setVisibility(View.VISIBLE);
				if (mBufferingListener != null) // 数据源开始缓冲
					mBufferingListener.onBuffering(0);
			}
		}
	}

	public void release() {
		mVideoView.stopPlayback();
		mVideoView.setVisibility(View.GONE);
		// Clearing the path lets a later setVideoPath with the same path load it again.
		mMediaPath = "";
	}

	public boolean isFullScreen() {
		return mFullScreen;
	}

	public void toggleFullScreen(boolean full) {
		// Nothing happens when the state already matches, so the listener is not told about a
		// change that did not take place.
		if (mFullScreen != full) {
			mFullScreen = full;
			doFullScreen();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnPlayPause) {
			if (mVideoView.isPlaying())
				mVideoView.pause();
			else
				mVideoView.start();
		} else if (v == mBtnFullScreen) {
			mFullScreen = !mFullScreen;
			doFullScreen();
		}
		showMPBar(HIDE_TIMEOUT);
	}

	private void updatePausePlay() {
		boolean playing = mVideoView.isPlaying();
		// While playing, the button shows the pause image (level 1); otherwise it shows play
		// (level 0).
		mBtnPlayPause.setImageLevel(playing ? IMAGE_LEVEL_PAUSE : IMAGE_LEVEL_PLAY);
	}

	private static final int HIDE_TIMEOUT = 3000;

	/**
	 * A timeout of 0 leaves the bar up with no fade scheduled; any other value cancels a pending
	 * FADE_OUT and restarts the countdown.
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

			// cause the progress bar to be updated even if mBarShowing
			// was already true. This happens, for example, if we're
			// paused with the progress bar showing the user hits play.
			mHandler.sendEmptyMessage(SHOW_PROGRESS);

			Message msg = mHandler.obtainMessage(FADE_OUT);
			if (timeout != 0) {
				try {
					mHandler.removeMessages(FADE_OUT);
				} catch (IllegalArgumentException ex) {
				}
				mHandler.sendMessageDelayed(msg, timeout);
			}
		}
	}

	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;

	/**
	 * Stops the repaint loop along with the bar, so time labels do not update while hidden.
	 */
	private void hideMPBar() {
		if (mBarShowing) {
			try {
				mHandler.removeMessages(SHOW_PROGRESS);
			} catch (IllegalArgumentException ex) {
			}
			mBarShowing = false;
			mMediaBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike the private hideMPBar, this does not touch mBarShowing or the handler, and only sets
	 * the bar's visibility and the flag.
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
	 * Returns the current position so the handler can time its next repaint. While the duration is
	 * not yet known (0 or less) the thumb is left as is.
	 */
	private long setProgress() {
		long position = mVideoView.getCurrentPosition();
		long duration = mVideoView.getDuration();
		if (mProgress != null) {
			if (duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				mProgress.setProgress((int) pos);
			}
			int percent = mVideoView.getBufferPercentage();
			// Buffer percentage is scaled to the 0..1000 range, so 40% becomes 400.
			mProgress.setSecondaryProgress(percent * 10);
		}

		// Minutes and seconds get a leading zero when 9 or less. For example, 125000 ms gives 2
		// minutes 5 seconds, shown as 02:05, and minutes are not wrapped into hours.
		int totalMin=(int) (duration / 1000) / 60;
		int sec=(int) (duration / 1000) % 60;
		if(sec>9&&totalMin>9){
			mTxtTotalTime.setText(totalMin+":"+sec);
		}else if(sec<=9&&totalMin>9){
			mTxtTotalTime.setText(totalMin+":"+"0"+sec);
		}else if(sec>9&&totalMin<=9){
			mTxtTotalTime.setText("0"+totalMin+":"+sec);
		}else if(sec<=9&&totalMin<=9){
			mTxtTotalTime.setText("0"+totalMin+":"+"0"+sec);
		}		
		int curMin=(int) (position / 1000) / 60;
		int curSec=(int) (position / 1000) % 60;
		if(curSec>9&&curMin>9){
			mTxtCurrentTime.setText(curMin+":"+curSec);
		}else if(curMin>9&&curSec<=9){
			mTxtCurrentTime.setText(curMin+":"+"0"+curSec);
		}else if(curMin<=9&&curSec>9){
			mTxtCurrentTime.setText("0"+curMin+":"+curSec);
		}else if(curMin<=9&&curSec<=9){
			mTxtCurrentTime.setText("0"+curMin+":"+"0"+curSec);
		}
		return position;
	}

	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format(
				"%02d:%02d", minutes, seconds).toString();
	}

	private void doFullScreen() {
		if (mFullScreenListener != null) {
			if (mFullScreen)
				mFullScreenListener.onEnter();
			else
				mFullScreenListener.onExit();
		}
		updateFullScreen();
	}

	private void updateFullScreen() {
		// Reuses the play/pause level numbers for the full-screen icon: level 1 when full screen,
		// level 0 otherwise.
		mBtnFullScreen.setImageLevel(mFullScreen ? IMAGE_LEVEL_PAUSE : IMAGE_LEVEL_PLAY);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (mVideoView.isPlaying()) {
			}
			break;
		// When buffering ends, playback is resumed and the spinner hidden.
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mVideoView.start();
			mLoading.setVisibility(View.GONE);
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:

			break;
		}
		return true;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			long pos;
			switch (msg.what) {
			case FADE_OUT:
				hideMPBar();
				break;
			case SHOW_PROGRESS:
				// The next repaint is aligned to the next whole second of playback. For example,
				// at 2300 ms the delay is 700 ms. The loop stops once the bar is hidden or
				// playback stops.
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

	/**
	 * Pinch gestures toggle full screen; every other touch action shows the bar. All events are
	 * consumed.
	 */
	private class VVTouchListener implements View.OnTouchListener {

		private float olddist = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				// Records the finger spacing when a second pointer goes down, for comparison when
				// a pointer lifts.
				olddist = spacing(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				float dist = spacing(event);
				// Spreading the fingers by more than 50 enters full screen and pinching them
				// closer exits, each only from the opposite state.
				if (olddist - dist > 50 && mFullScreen)
					toggleFullScreen(false);
				else if (dist - olddist > 50 && !mFullScreen)
					toggleFullScreen(true);
				break;
			default:
				showMPBar(HIDE_TIMEOUT);
				break;
			}
			return true;
		}

		@SuppressLint("FloatMath")
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.ceil(x * x + y * y);
		}

	};
}
