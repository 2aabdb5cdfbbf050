/*
 * Drives a Vitamio VideoView and its control bar (seek bar, time labels, play/pause button,
 * loading indicator), whose views are looked up by resource name inside a caller-supplied layout.
 * attach must run first: it binds the views and installs the player, seek and touch listeners that
 * every other method relies on. setVideoPath then loads a URI and shows the loading indicator
 * until the player is prepared or buffering ends. A main-thread Handler refreshes the seek bar
 * about once per second while the bar shows and media plays, and pinch gestures flip a full-screen
 * flag that is reported to an optional listener.
 */
package com.teltezo.comm.mp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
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

public class KAudioViewHolder implements View.OnClickListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener{
	/**
	 * Drawable levels set on the play/pause ImageView; updatePausePlay shows PAUSE while playing
	 * and PLAY otherwise.
	 */
	public final static int IMAGE_LEVEL_PLAY = 0;
	public final static int IMAGE_LEVEL_PAUSE = 1;
	public final static int IMAGE_LEVEL_STOP = 2;
	public final static int IMAGE_LEVEL_NONE = 5;
	
	public static interface OnFullScreenListener{
		public void onEnter();
		
		public void onExit();
	}
	
	public static interface OnBufferingListener{
		public void onPrepared();
		
		public void onBuffering(int percent);
	}
	
	/**
	 * Turns two-finger pinches into full-screen changes and makes any other touch re-show the
	 * control bar; it always consumes the event.
	 */
	private class VVTouchListener implements View.OnTouchListener{
		private float olddist = 0;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_POINTER_DOWN:
				olddist = spacing(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				float dist = spacing(event);
				// Both values are squared distances, so 50 is compared in squared pixels: fingers
				// going from 20 to 10 px apart give 400 to 100, a drop of 300, which leaves full
				// screen if it is on.
				if( olddist-dist > 50 && mFullScreen){
					toggleFullScreen(false);
				}
				else if(dist-olddist > 50 && !mFullScreen){
					toggleFullScreen(true);
				}
				break;
			default:
				showMPBar(HIDE_TIMEOUT);
				break;
			}
			return true;
		}
		
	    /** Squared distance between the first two fingers, rounded up */  
	    @SuppressLint("FloatMath")
	    private float spacing(MotionEvent event) {  
	       float x = event.getX(0) - event.getX(1);  
	       float y = event.getY(0) - event.getY(1);  
	       return (float)Math.ceil(x * x + y * y);  
	    }  
	}
	
	public VideoView mVideoView;
	/**
	 * Starts empty so a first setVideoPath with an empty path returns at once without touching the
	 * view.
	 */
	private String mMediaPath = "";
	private ViewGroup mRootView;
	private View mMediaBar;
	private SeekBar mProgress;
	/**
	 * Holds the playback position in milliseconds, not the 0..1000 seek-bar value.
	 */
	private int mProgressStr;
	private TextView mTxtCurrentTime;
	private TextView mTxtTotalTime;
	private ImageView mBtnPlayPause;
	private View mLoading;
	private static final int SHOW_PROGRESS = 2;
	private static final int FADE_OUT = 1;
	private static final int HIDE_TIMEOUT = 3000;
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private boolean mFullScreen;
	private boolean mBarShowing;
	private OnFullScreenListener mFullScreenListener = null;
	private OnBufferingListener mBufferingListener;


	public void attach(View parent, Context context){
		// The container is either the parent itself or a child found by the "mp_container" id; all
		// later lookups search inside it.
		if(parent.getId() == context.getResources().getIdentifier("mp_container", "layout", context.getPackageName())) {
            mRootView = (ViewGroup)parent;
        }
        else{
            mRootView = (ViewGroup)parent.findViewById(context.getResources().getIdentifier("mp_container", "id", context.getPackageName()));
        }
		
		mVideoView = (VideoView)mRootView.findViewById(context.getResources().getIdentifier("mp_videoview", "id", context.getPackageName()));
		mMediaBar = mRootView.findViewById(context.getResources().getIdentifier("mp_control_bar", "id", context.getPackageName()));
		mTxtCurrentTime = (TextView)mRootView.findViewById(context.getResources().getIdentifier("mp_control_time_current", "id", context.getPackageName()));
		mTxtTotalTime = (TextView)mRootView.findViewById(context.getResources().getIdentifier("mp_control_time_total", "id", context.getPackageName()));
		mProgress = (SeekBar)mRootView.findViewById(context.getResources().getIdentifier("mp_control_progress", "id", context.getPackageName()));
		mBtnPlayPause = (ImageView)mRootView.findViewById(context.getResources().getIdentifier("mp_control_playpause", "id", context.getPackageName()));
		mLoading = mRootView.findViewById(context.getResources().getIdentifier("mp_pb_loading", "id", context.getPackageName()));
		
		// The seek bar works in thousandths of the duration, which setProgress and the seek
		// listener both assume.
		mProgress.setMax(1000);
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		mBtnPlayPause.setOnClickListener(this);
		mVideoView.setOnTouchListener(new VVTouchListener());
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.setPlaybackSpeed(1.0f);
				mVideoView.start();
				mVideoView.requestFocus();
				mLoading.setVisibility(View.GONE);
				updatePausePlay();
				showMPBar(HIDE_TIMEOUT);
				if(null != mBufferingListener){
					mBufferingListener.onPrepared();
				}
			}
		});
		
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				updatePausePlay();
			}
		});
		
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(mVideoView.getContext(), "Error", Toast.LENGTH_LONG).show();
				mLoading.setVisibility(View.GONE);
				updatePausePlay();
				showMPBar(HIDE_TIMEOUT);
				return false;
			}
		});
		
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Maps the thumb back to milliseconds: progress 250 with a 200000 ms duration
				// seeks to 50000 ms, then restarts the periodic refresh.
				double xx = seekBar.getProgress() / 1000.0;
				double yy = xx * mVideoView.getDuration();
				mVideoView.seekTo(Math.round(yy));
				int progress=Integer.parseInt(String.valueOf(mVideoView.getCurrentPosition()));	
				mProgressStr=progress;
				mHandler.sendEmptyMessage(SHOW_PROGRESS);
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the periodic refresh so it does not move the thumb while the user drags
				// it.
				mHandler.removeMessages(SHOW_PROGRESS);
				onProgressChanged(seekBar, seekBar.getProgress(), true);
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int mprogress=Integer.parseInt(String.valueOf(mVideoView.getCurrentPosition()));	
				mProgressStr=mprogress;
			}
		});
		
		mFullScreen = false;
		mBarShowing = true;
		setProgress();
		mVideoView.requestFocus();
		mMediaBar.requestFocus();
	}
	public int getProgress(){
		return mProgressStr;
	}
	public void setOnFullScreenListener(OnFullScreenListener listener){
		mFullScreenListener = listener;
	}
	
	public void setVideoPath(String path){
		// Repeating the current path is ignored, so the same media is not reloaded.
		if( mMediaPath.equals(path) ){
			return;
		}
		mMediaPath =path;
		mVideoView.setVisibility(View.VISIBLE);
		// An empty path only makes the view visible; no media is loaded and no loading indicator
		// is shown.
		if(!KUtil.isEmptyString(path)){
			mVideoView.setVideoURI(Uri.parse(mMediaPath));
			mVideoView.requestFocus();
			mVideoView.setOnInfoListener(this);
			mLoading.setVisibility(View.VISIBLE);
			if(null != mBufferingListener){
				mBufferingListener.onBuffering(0);
			}
		}
		
	}
	
	public void release(){
		mVideoView.stopPlayback();
		mVideoView.setVisibility(View.GONE);
	}
	
	public boolean isFullScreen(){
		return mFullScreen;
	}
	
	public void toggleFullScreen(boolean full){
		// Listeners hear only real changes; asking for the current state does nothing.
		if(mFullScreen != full){
			mFullScreen = full;
			doFullScreen();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBtnPlayPause){
			if( mVideoView.isPlaying() ){
				mVideoView.pause();
			}
			else{
				mVideoView.start();
			}
		}
		showMPBar(HIDE_TIMEOUT);
	}
	
	private void updatePausePlay() {
		boolean playing = mVideoView.isPlaying();
		mBtnPlayPause.setImageLevel(playing? IMAGE_LEVEL_PAUSE : IMAGE_LEVEL_PLAY);
	}

	/**
	 * Refreshes the bar and button immediately and (re)schedules FADE_OUT after the timeout;
	 * removing earlier FADE_OUT messages makes only the latest timeout count.
	 */
	private void showMPBar(int timeout){
		if( !mBarShowing ){
			setProgress();
			mMediaBar.setVisibility(View.VISIBLE);
			mMediaBar.requestFocus();
			mBarShowing = true;
		}
        updatePausePlay();

		// cause the progress bar to be updated even if mBarShowing
		// was already true.  This happens, for example, if we're
		// paused with the progress bar showing the user hits play.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);

		Message msg = mHandler.obtainMessage(FADE_OUT);
		if (timeout != 0) {
			try {
				mHandler.removeMessages(FADE_OUT);
			} catch (IllegalArgumentException e) {}
			mHandler.sendMessageDelayed(msg, timeout);
		}
	}
	

	
	/**
	 * Sets the thumb to thousandths of the duration and the secondary bar to buffer percent times
	 * 10; at 30000 of 120000 ms the thumb is 250. With an unknown duration (zero or less) the
	 * thumb is left unchanged.
	 */
	private long setProgress() {
        long position = mVideoView.getCurrentPosition();
        long duration = mVideoView.getDuration();
		if (mProgress != null) {
			if (duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				mProgress.setProgress( (int) pos);
			}
			int percent = mVideoView.getBufferPercentage();
			mProgress.setSecondaryProgress(percent * 10);
		}
		return position;
	}	
	
	/**
	 * Formats milliseconds, adding hours only when needed: 3725000 gives 1:02:05 and 65000 gives
	 * 01:05. The shared builder is cleared first so earlier output is not appended to.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours   = totalSeconds / 3600;
		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
	}
	
	/**
	 * Created without an explicit Looper, so it is bound to the thread that constructs this object
	 * and callbacks run there.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case FADE_OUT :
					break;
				case SHOW_PROGRESS :
					long pos = setProgress();
					if (mBarShowing && mVideoView.isPlaying()) {
						Message message = mHandler.obtainMessage(SHOW_PROGRESS);
						// Schedules the next update on the next whole second of playback: at 12345
						// ms the delay is 655 ms, so the time label moves in step with the media.
						mHandler.sendMessageDelayed(message, 1000 - (pos % 1000));
					}
					break;
					
					
			}
			return false;
		}
	}) ;
	
	/**
	 * Only tells the listener about the new state; any layout change is left to it.
	 */
	private void doFullScreen(){
		if(null != mFullScreenListener){
			if(mFullScreen) {
                mFullScreenListener.onEnter();
            }
			else {
                mFullScreenListener.onExit();
            }
		}		
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}


	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// On buffering end, playback is resumed and the loading indicator hidden, matching how
		// onPrepared ends the initial load.
		switch(what){
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if(mVideoView.isPlaying()) {

            }
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mVideoView.start();
			mLoading.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		return true;
	}
}
