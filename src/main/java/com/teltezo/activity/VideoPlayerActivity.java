/*
 * Full-screen landscape video player. play passes the media location in the _data extra. onCreate
 * finds its views by resource name, sets prepare and error callbacks on a stretching VideoView and
 * starts playback. The static _instance is set only while the activity is resumed, so isPlaying
 * returns false whenever no player is in the foreground.
 */
package com.teltezo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.teltezo.comm.R;
import com.teltezo.comm.util.KScreen;
import com.teltezo.comm.util.KUtil;
import com.teltezo.comm.widget.StretchVideoView;

/**
 * 视频播放窗口
 * 
 */
public class VideoPlayerActivity extends KBaseActivity
{
	private static VideoPlayerActivity _instance = null;
	
	private VideoView mVideoView;
	private TextView mTextHint;
	private View mLoadIndicator;
	
	public static void play(Context context, String mrl)
	{
		Intent intent = new Intent();
		
		intent.setClass(context, VideoPlayerActivity.class);
		intent.putExtra("_data", mrl);
		context.startActivity(intent);
	}
	
	public static boolean isPlaying()
	{
		return _instance != null && _instance.mVideoView != null ?
			_instance.mVideoView.isPlaying() : false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Orientation and the fullscreen flag are set before super.onCreate and setContentView, so
		// the window is set up before content is laid out.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		if (KScreen.isPad)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Views are looked up by name with getIdentifier rather than through R.id, so the host
		// package's layout must define these ids.
		mLoadIndicator = findViewById(getResources().getIdentifier("video_player_load_indicator", "id", getPackageName()));
		mTextHint = (TextView) findViewById(getResources().getIdentifier("video_player_txt_hint", "id", getPackageName()));
		
		String path = getIntent().getExtras().getString("_data");
		StretchVideoView videoView = (StretchVideoView) findViewById(getResources().getIdentifier("video_player_surface", "id", getPackageName()));
		
		videoView.setStretchEnable(true);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				mLoadIndicator.setVisibility(View.GONE);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int whatError, int extra)
			{
				mTextHint.setText("播放出错了～");
				// Returning false lets VideoView go on with its default error handling after the
				// hint text is set.
				return false;
			}
		});
		mVideoView = videoView;
		playVideo(path);
	}

	@Override
	protected void onPause()
	{
		_instance = null;
		
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		_instance = this;
		
		super.onResume();
	}
	
	/**
	 * 播放视频文件
	 * 
	 * @param path
	 */
	private void playVideo(String path)
	{
		// An empty or missing path only shows a hint and a toast; playback is not attempted.
		if (KUtil.isEmptyString(path))
		{
			mTextHint.setText("视频路径无效～");
			Toast.makeText(this, "视频路径无效", Toast.LENGTH_LONG).show();
		}
		else
		{
			mVideoView.setVideoPath(path);
			mVideoView.requestFocus();
			mVideoView.start();
		}
	}
}
