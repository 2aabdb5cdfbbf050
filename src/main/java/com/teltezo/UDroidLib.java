/*
 * Performs one-time, process-wide setup for the library and its later teardown, keeping the
 * results in static fields that other classes read. initialize checks mInit, then sets up the
 * logging, screen, local broadcast and network-receiver helpers. It stores a cache directory and a
 * hashed device id in KConst, reads the version and manifest metadata, and starts the lazy image
 * loader. release stops the loader and executor, unregisters the receiver and clears the flag, so
 * initialize can run again.
 */
package com.teltezo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.teltezo.activity.KBaseActivity;
import com.teltezo.comm.ULogger;
import com.teltezo.comm.util.KConst;
import com.teltezo.comm.util.KExecutor;
import com.teltezo.comm.util.KLazyImageLoader;
import com.teltezo.comm.util.KLocalBroadcast;
import com.teltezo.comm.util.KNetUtil;
import com.teltezo.comm.util.KScreen;
import com.teltezo.comm.util.KStorage;
import com.teltezo.comm.util.KUtil;

import io.vov.vitamio.Vitamio;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UDroidLib
{
	/**
	 * Set by initialize and cleared by release; an initialize call while it is set does nothing.
	 */
	private static AtomicBoolean mInit = new AtomicBoolean(false);
	
	public static Bundle META_DATA = null;
	
	public static String app_name = "";
	public static String version_name = "";
	public static int version_code = 0;

	public static void initialize(Context context, String appName, boolean baiduDebug)
	{
		if (!mInit.get())
		{
			mInit.set(true);
			
			ULogger.TAG = appName;
			ULogger.level = 0;
			
			Context ctx = context.getApplicationContext();
			
			System.setProperty("http.keepAlive", "true");
			
			KScreen.initialize(ctx);
			
			//百度
			KBaseActivity.baiduEnabled = baiduDebug;
			
			KLocalBroadcast.initialize(ctx);
			
			KNetUtil.registReceiver(ctx, true);
			
			KConst.APP_CONTEXT = ctx;
			
			// Joins data path, package name and cache; the replaceAll collapses a doubled slash,
			// e.g. when the data path already ends in '/'.
			KConst.CACHE_DIR = KStorage.getAndroidDataPath() + "/" + ctx.getPackageName() + "/cache/";
			KConst.CACHE_DIR = KConst.CACHE_DIR.replaceAll("//", "/");
			File file = new File(KConst.CACHE_DIR); file.mkdirs();
			
			// The ANDROID_ID value is hashed with KUtil.md5 before it is stored as the device id.
			KConst.DEVID = KUtil.md5(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
			
			try
			{
				PackageManager pm = ctx.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
				version_name = pi.versionName;
				version_code = pi.versionCode;
			}
			catch (Exception e) {}
			
			// If any step in this block throws, META_DATA falls back to an empty Bundle and
			// app_name keeps its earlier value.
			try
			{
				Vitamio.initialize(ctx, ctx.getResources().getIdentifier("libarm", "raw", ctx.getPackageName()));
				
				ApplicationInfo appi = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
				
				META_DATA = appi.metaData;
				app_name = appi.loadLabel(ctx.getPackageManager()).toString();
			}
			catch (Exception e)
			{
				META_DATA = new Bundle();
			}
			
			// An empty .nomedia file in the cache directory keeps media scanners from indexing
			// cached files; a failure to create it is ignored.
			try { new File(KConst.CACHE_DIR + ".nomedia").createNewFile(); } catch (Exception e) {}
			
			KLazyImageLoader.begin(ctx);
		}
	}
	
	public static void release(Context context)
	{
		if (mInit.get())
		{
			mInit.set(false);
			
			KLazyImageLoader.terminate();
			KExecutor.release();
			
			// The receiver is unregistered through the application context, the same context
			// initialize registered it with.
			Context ctx = context.getApplicationContext();
			KNetUtil.registReceiver(ctx, false);
		}
	}
}
