/*
 * Screen that records one voice clip from the microphone into an AAC .m4a file, plays it back and
 * hands its path to the caller. A non-null mRecorder or mPlayer marks the recording or playing
 * state; updateButtons derives which buttons work from them and mFilePath, and mTicker refreshes
 * the time and progress while either is set. A new recording deletes and replaces the previous
 * file, and leaving with back deletes it as well.
 */
package com.teltezo.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltezo.comm.R;
import com.teltezo.comm.ULogger;
import com.teltezo.comm.util.KConst;
import com.teltezo.comm.util.KStorage;
import com.teltezo.comm.util.KUtil;

import java.io.File;
import java.util.Locale;

/**
 * 录音机
 * 
 * 录音、试听，确定后以RESULT_OK返回，录音文件路径在extra "voice.recorder.file"中
 */
public class VoiceRecorderActivity extends KBaseActivity implements View.OnClickListener
{
	/**
	 * Key under which the finished file path is placed in the result Intent.
	 */
	private static final String EXTRA_FILE = "voice.recorder.file";

	private ImageButton mBtnRec;
	private ImageButton mBtnPlay;
	private ImageButton mBtnOk;
	private TextView mTxtTimeSpan;
	private ProgressBar mPlayProgress;

	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	private String mTempPath = null;	// 正在录音的文件
	private String mFilePath = null;	// 已录好的文件
	private long mRecStart = 0;			// 开始录音的时刻

	private Handler mHandler = new Handler();
	private Runnable mTicker = new Runnable()
	{
		@Override
		public void run()
		{
			updateTime();
			// Reposts itself every 200 ms only while recording or playing, so the loop ends by
			// itself once both have stopped.
			if (mRecorder != null || mPlayer != null)
				mHandler.postDelayed(this, 200);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_recorder);

		((TextView) findViewById(R.id.text_activity_caption)).setText(R.string.voice_recorder);
		mBtnRec = (ImageButton) findViewById(R.id.voice_recorder_btn_rec);
		mBtnPlay = (ImageButton) findViewById(R.id.voice_recorder_btn_play);
		mBtnOk = (ImageButton) findViewById(R.id.voice_recorder_btn_ok);
		mTxtTimeSpan = (TextView) findViewById(R.id.voice_recorder_txt_timespan);
		mPlayProgress = (ProgressBar) findViewById(R.id.voice_recorder_play_progress);

		mBtnRec.setOnClickListener(this);
		mBtnPlay.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);

		mTxtTimeSpan.setText(formatTime(0));
		updateButtons();
	}

	@Override
	protected void onPause()
	{
		// Stopping here turns a running recording into mFilePath, so leaving the screen keeps a
		// usable file.
		stopRecord();
		stopPlay();

		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		// 放弃录音：删除录好的文件
		stopRecord();
		stopPlay();
		// stopRecord ran first, so a recording still running when back was pressed is deleted here
		// too.
		if (mFilePath != null)
			new File(mFilePath).delete();
		setResult(RESULT_CANCELED);

		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		if (v == mBtnRec)
		{
			if (mRecorder == null)
				startRecord();
			else
				stopRecord();
		}
		else if (v == mBtnPlay)
		{
			if (mPlayer == null)
				startPlay();
			else
				stopPlay();
		}
		else if (v == mBtnOk)
		{
			stopRecord();
			stopPlay();
			// Without a file, for example after a failed stop, the screen stays open and nothing
			// is returned.
			if (mFilePath != null)
			{
				Intent data = new Intent();
				data.putExtra(EXTRA_FILE, mFilePath);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	private void startRecord()
	{
		// Playback is stopped first so the player lets go of the file before it is deleted.
		stopPlay();

		// 重新录音时替换上次的录音
		if (mFilePath != null)
		{
			new File(mFilePath).delete();
			mFilePath = null;
		}

		String dir = KStorage.getMusicPath();
		if (KUtil.isEmptyString(dir))
			dir = KConst.CACHE_DIR;
		new File(dir).mkdirs();
		// The name is appended straight to dir, so dir must end with a path separator; the
		// millisecond time keeps names distinct across takes.
		String path = dir + "voice_" + System.currentTimeMillis() + ".m4a";

		MediaRecorder recorder = new MediaRecorder();
		try
		{
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(path);
			// MediaRecorder needs this order: source, format, encoder, output file, then prepare
			// and start.
			recorder.prepare();
			recorder.start();
		}
		catch (Exception ex)
		{
			ULogger.e(ex);
			// On failure the recorder and partial file are dropped; the earlier recording was
			// already deleted above, so no file remains.
			recorder.release();
			new File(path).delete();
			Toast.makeText(this, "无法启动录音", Toast.LENGTH_LONG).show();
			updateButtons();
			return;
		}

		mRecorder = recorder;
		// elapsedRealtime does not jump when the wall clock is changed, so the shown duration
		// stays correct.
		mRecStart = SystemClock.elapsedRealtime();
		mTempPath = path;
		mPlayProgress.setProgress(0);
		updateButtons();
		mHandler.post(mTicker);
	}

	private void stopRecord()
	{
		if (mRecorder == null)
			return;

		boolean ok = true;
		try
		{
			mRecorder.stop();
		}
		catch (Exception ex)
		{
			// 录音时间过短时stop会失败，文件不可用
			ULogger.e(ex);
			// A failed stop leaves the output unusable, so the temp file is deleted and the time
			// reset below.
			ok = false;
		}
		mRecorder.release();
		mRecorder = null;

		if (ok)
		{
			mFilePath = mTempPath;
		}
		else
		{
			new File(mTempPath).delete();
			mTxtTimeSpan.setText(formatTime(0));
		}
		mTempPath = null;
		// With mRecorder now null this does nothing unless playing, so after a good stop the last
		// ticked duration stays on screen.
		updateTime();
		updateButtons();
	}

	private void startPlay()
	{
		if (mFilePath == null)
			return;

		MediaPlayer player = new MediaPlayer();
		try
		{
			player.setDataSource(mFilePath);
			player.prepare();
		}
		catch (Exception ex)
		{
			ULogger.e(ex);
			player.release();
			Toast.makeText(this, "无法播放录音", Toast.LENGTH_LONG).show();
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				stopPlay();
				// stopPlay leaves the bar alone, so it is filled here to show the clip played to
				// the end.
				mPlayProgress.setProgress(mPlayProgress.getMax());
			}
		});
		// getDuration can be 0 or -1, so the max is kept at least 1; max and progress are both in
		// milliseconds.
		mPlayProgress.setMax(Math.max(player.getDuration(), 1));
		mPlayProgress.setProgress(0);
		player.start();

		mPlayer = player;
		updateButtons();
		mHandler.post(mTicker);
	}

	private void stopPlay()
	{
		if (mPlayer == null)
			return;

		// stop can throw in some player states; catching it makes sure release still runs.
		try
		{
			mPlayer.stop();
		}
		catch (Exception ex)
		{
			ULogger.e(ex);
		}
		mPlayer.release();
		mPlayer = null;
		updateButtons();
	}

	/**
	 * 录音时显示已录时长；播放时显示播放位置并更新进度条
	 */
	private void updateTime()
	{
		// Recording is checked first; both are not set together because starting a recording stops
		// playback and play is disabled while recording.
		if (mRecorder != null)
		{
			mTxtTimeSpan.setText(formatTime(SystemClock.elapsedRealtime() - mRecStart));
		}
		else if (mPlayer != null)
		{
			int pos = mPlayer.getCurrentPosition();
			mTxtTimeSpan.setText(formatTime(pos));
			mPlayProgress.setProgress(pos);
		}
	}

	private void updateButtons()
	{
		boolean recording = (mRecorder != null);
		boolean playing = (mPlayer != null);
		boolean hasFile = (mFilePath != null);

		mBtnRec.setImageResource(recording ? R.drawable.voice_recorder_icon_stop_selector
				: R.drawable.voice_recorder_icon_rec_selector);
		// Record is disabled while playing; play and OK need a finished file and no recording in
		// progress.
		mBtnRec.setEnabled(!playing);

		mBtnPlay.setImageResource(playing ? R.drawable.voice_recorder_icon_pause_selector
				: R.drawable.voice_recorder_icon_play_selector);
		mBtnPlay.setEnabled(hasFile && !recording);

		mBtnOk.setEnabled(hasFile && !recording);
	}

	private static String formatTime(long ms)
	{
		long sec = ms / 1000;
		// Minutes are not capped at 59: 125000 ms gives 02:05 and 3725000 ms gives 62:05.
		return String.format(Locale.ENGLISH, "%02d:%02d", sec / 60, sec % 60);
	}
}
