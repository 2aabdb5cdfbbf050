/*
 * Wraps one audio player kept in a static field, so getAudioPlayer also works from outside the
 * service. The player is created on first use and dropped in onDestroy. Starting the service
 * resumes playback, and play only sets the source path.
 */
package com.teltezo.gytv.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.LayoutInflater;

import com.teltezo.UDroidLib;
import com.teltezo.comm.mp.KAudioViewHolder;
import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;

/**播放服务
 */
public class ExPlayService extends Service {
	private final IBinder binder = new AudioBinder();
	private static KAudioViewHolder mMPHolder = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * Bound clients in this package call getService to reach the service instance directly.
	 */
	class AudioBinder extends Binder {
		ExPlayService getService() {
			return ExPlayService.this;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		getAudioPlayer();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(!getAudioPlayer().mVideoView.isPlaying()){
			getAudioPlayer().mVideoView.start();
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		if(getAudioPlayer().mVideoView.isPlaying()){
			getAudioPlayer().mVideoView.pause();
		}
		// Releases the shared static player and clears the static field, so a later
		// getAudioPlayer builds a new holder.
		getAudioPlayer().release();
		mMPHolder = null;
	}
	/**
	 * 播放指定路径
	 */
	public void play(String path) {
		getAudioPlayer().setVideoPath(path);
	}
	/*
	 * 获得播放器
	 */
	public static KAudioViewHolder getAudioPlayer(){
		// The first call initializes UDroidLib and attaches the player to an inflated
		// mediaplayer_layout using the application context.
		if(mMPHolder == null){
			UDroidLib.initialize(ExAPPlication.mContext,"",false);
			if(mMPHolder!=null){
				mMPHolder.release();
			}
			mMPHolder=null;
			mMPHolder = new KAudioViewHolder();
			mMPHolder.attach(LayoutInflater.from(ExAPPlication.mContext).inflate(R.layout.mediaplayer_layout, null), ExAPPlication.mContext);
		}
		return mMPHolder;
	}
}
