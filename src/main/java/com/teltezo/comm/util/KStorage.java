/*
 * Lazily built singleton that reads external storage state and paths once, on the first static
 * getter call, and serves the cached values afterwards, so later mounts or unmounts are not seen.
 * Every public getter goes through getInstance().
 */
package com.teltezo.comm.util;

import android.os.Environment;

import java.io.File;

/**
 * 辅助功能， 检测存储卡的一些信息
 * 
 *
 */
public class KStorage {
	private static KStorage _instance = null;
	private boolean mExternalStorageAvailable = false;
	private boolean mExternalStorageWriteable = false; 
	private boolean mExtSdCardAvailable = false;
	private boolean mExtSdCardWriteable = false; 

	// 各种路径
	private String mSdCard = null;
	private String mExtSdCard = null;	
	private String mSdCardData = null; 
	private String mPictures = null;  
	private String mMusics = null; 
	private String mMovies = null; 

	private KStorage(){
		String state = Environment.getExternalStorageState();
		// Mounted means readable and writable, read-only mounted means readable only, and any
		// other state leaves both false.
		if(Environment.MEDIA_MOUNTED.equals(state)){
			mExternalStorageAvailable = true; 
			mExternalStorageWriteable = true; 
		}
		else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;			
		}
		else{
			mExternalStorageAvailable = false;
			mExternalStorageWriteable = false;			
		}

		mSdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Appends "/Android/data/" to the storage root, e.g. "/storage/emulated/0" gives
		// "/storage/emulated/0/Android/data/".
		mSdCardData = mSdCard + "/Android/data/";

		// A secondary card is detected only by this fixed directory existing.
		File tmp = new File("/storage/extSdCard/");
		mExtSdCardAvailable = tmp.exists() && tmp.isDirectory(); 
		// A writable secondary card also requires the primary storage to be writable.
		mExtSdCardWriteable = mExtSdCardAvailable && mExternalStorageWriteable; 

		// 各种路径 
		if(mExternalStorageWriteable || mExtSdCardWriteable){
			try {
				mPictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/";
			}
			catch(Exception e){
				mPictures = "";
			}
			try {
				mMusics = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/";
			}
			catch(Exception e){
				mMusics = "";
			}
			try {
				mMovies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/";
			}
			catch(Exception e){
				mMovies = "";
			}
		}
	}

	private static KStorage getInstance(){
		// Built on first use, so all getters share one snapshot.
		if(null == _instance)
			_instance = new KStorage();
		return _instance;
	}

	/**
	 * 对内 SD 卡 
	 * @return
	 */
	public static boolean isExternalStorageAvailable(){
		return getInstance().mExternalStorageAvailable;
	}

	public static boolean isExternalStorageWriteable(){
		return getInstance().mExternalStorageWriteable;
	}

	/**
	 * 对外 SD 卡 : 检测 "/storage/extSdCard/" 是否存在
	 * @return
	 */
	public static boolean isExtSdCardAvailable(){
		return getInstance().mExtSdCardAvailable;
	}
	public static boolean isExtSdCardWriteable(){
		return getInstance().mExtSdCardWriteable;
	}


	/* 内部 SD 卡路径 */
	public static String getSdCardPath(){
		return getInstance().mSdCard;
	}

	/* 外部 SD 卡路径 */
	public static String getExtSdCardPath(){
		return getInstance().mExtSdCard; 
	}

	/* 各种路径 */
	public static String getPicturePath(){
		return getInstance().mPictures;
	}
	public static String getMusicPath(){
		return getInstance().mMusics;
	}
	public static String getMoviePath(){
		return getInstance().mMovies;
	}

	/* 获取 Android/data/ 路径*/
	public static String getAndroidDataPath(){
		return getInstance().mSdCardData;
	}
}
