/*
 * Static logger that writes to android.util.Log under a shared tag and suppresses messages below a
 * shared minimum level.
 */
package com.teltezo.comm;

import android.util.Log;

/**
 * 日志输出
 * 
 * TAG为应用名称，level为输出的最低级别（android.util.Log的级别，0表示全部输出）
 */
public final class ULogger
{
	public static String TAG = "udroid";
	/**
	 * Compared with Log priorities, e.g. 4 (Log.INFO) drops the d calls and keeps i and e; the
	 * default 0 lets everything through.
	 */
	public static int level = 0;

	private ULogger() {}

	public static void d(String msg)
	{
		// String.valueOf prints a null message as "null" instead of passing null to Log.
		if (level <= Log.DEBUG) Log.d(TAG, String.valueOf(msg));
	}

	public static void d(Throwable tr)
	{
		if (level <= Log.DEBUG) Log.d(TAG, String.valueOf(tr), tr);
	}

	public static void i(String msg)
	{
		if (level <= Log.INFO) Log.i(TAG, String.valueOf(msg));
	}

	public static void i(Throwable tr)
	{
		if (level <= Log.INFO) Log.i(TAG, String.valueOf(tr), tr);
	}

	public static void e(String msg)
	{
		if (level <= Log.ERROR) Log.e(TAG, String.valueOf(msg));
	}

	public static void e(Throwable tr)
	{
		if (level <= Log.ERROR) Log.e(TAG, String.valueOf(tr), tr);
	}

	public static void e(String msg, Throwable tr)
	{
		// Unlike the single-argument forms, msg is passed to Log as given.
		if (level <= Log.ERROR) Log.e(TAG, msg, tr);
	}
}
