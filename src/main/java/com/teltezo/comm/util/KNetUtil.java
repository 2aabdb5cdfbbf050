/*
 * Tracks network connectivity and wraps network-related actions: rewriting URL hosts, converting
 * byte order, starting downloads, opening URLs and checking IPv4 strings. The cached mNetState is
 * filled only once registReceiver(context, true) runs. That call seeds it from getNetworkState and
 * registers NetworkReceiver on the application context, and each later connectivity broadcast
 * recomputes it the same way. isConnected() reads that cache, while isConnected(Context) and
 * getNetworkState query ConnectivityManager directly.
 */
package com.teltezo.comm.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.teltezo.activity.WebViewActivity;

import java.io.File;
import java.nio.ByteOrder;

public class KNetUtil {
	public final static int NET_TYPE_NONE = 0; 		// 无网络
	public final static int NET_TYPE_MOBILE = 1; 	//  手机网络
	public final static int NET_TYPE_WIFI = 2; 		// wifi
	public final static int NET_TYPE_OTHER = 3; 


	/**
	 * One shared receiver instance, so registering and unregistering refer to the same object.
	 */
	private static NetworkReceiver mReceiver = new NetworkReceiver(); 
	/**
	 * -1 means not yet known; every NET_TYPE_* value is 0 or higher.
	 */
	private static int mNetState = -1;

	public static class NetworkReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	         mNetState = getNetworkState(context);
	    }
	}  
	



	/**
	 * Uses only the cached state, so it returns false before registration (-1) and for
	 * NET_TYPE_NONE.
	 */
	public static boolean isConnected(){
		return mNetState > 0;
	}

	/**
	 * True as soon as any network reported by ConnectivityManager is CONNECTED, even if that
	 * network is not the active one.
	 */
	public static boolean isConnected(Context ctx){
		boolean bStatus = false;
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] nis = connMgr.getAllNetworkInfo(); 
		if(nis != null){
			for(int i = 0;i < nis.length;++i){
				if(nis[i].getState()==NetworkInfo.State.CONNECTED){
					bStatus = true;
					break;
				}
			}//end of for
		}
		return bStatus;
	}

	/**
	 * @return NET_TYPE_*
	 */
	public static int getNetworkState(Context ctx) {
		ConnectivityManager conn = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conn.getActiveNetworkInfo();

		// The active network's type decides first. NET_TYPE_OTHER covers an active network of
		// another type, or no active network while some network is still connected.
		if(ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE) // 手机网络
			return NET_TYPE_MOBILE; 
		else if(ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI)
			return NET_TYPE_WIFI;
		else if(isConnected(ctx))
			return NET_TYPE_OTHER;
		else
			return NET_TYPE_NONE;
	}



	/*
	  将 url 中的主机替换为 ip 地址
	 */
	public static String tweakURL(String url, String ip){
		StringBuilder sb = new StringBuilder();

		url = KUtil.tweakString(url);
		ip = KUtil.tweakString(ip);
		if(url.startsWith("http://") && ip.length() > 0){
			sb.append("http://").append(ip);
			int end_pos = url.indexOf("/", 8);
			if(end_pos > 0)
				sb.append(url.substring(end_pos));
			
			url = sb.toString();
		}
		return url;
	}

	/*
	  将 url 中的 127.0.0.1 替换为 ip 地址
	 */
	public static String tweakURL127(String url, String ip){
		StringBuilder sb = new StringBuilder();

		url = KUtil.tweakString(url);
		ip = KUtil.tweakString(ip);
		if(url.startsWith("http://127.0.0.1") && ip.length() > 0){
			sb.append("http://").append(ip).append(url.substring(16));
			url = sb.toString();
		}
		return url;
	}

	public static int ntohl(int i){
		// Swaps bytes only on little-endian devices, e.g. 0x01020304 becomes 0x04030201; on
		// big-endian devices the value is returned as is.
		return (!ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN)) ? Integer.reverseBytes(i)
				: i;
	}


	/**
	 * 启动下载
	 * @param context
	 * @param url
	 */
	public static void download(Context context, String url){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// Hands the url to whichever activity handles ACTION_VIEW; unlike browse, a missing
		// handler throws to the caller.
		context.startActivity(intent);
	}

	/**
	 * 下载
	 */
	@SuppressLint("NewApi")
	public static void downloadEx(Context context, String url, String description, String filename){
		DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
		//设置什么网络情况下可以下载
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		//设置通知栏标题
		down.setTitle(description);
		down.setVisibleInDownloadsUi(true);
		//删除已经下载的文件
	    File toDeleteFile = new File(Environment.getExternalStorageDirectory()+"/apkdownload/" + filename);
	    // Removes an earlier file of the same name in external /apkdownload/ before the new
	    // download is queued to that folder. The result is ignored, so a file that does not exist
	    // is fine.
	    toDeleteFile.delete();
	    //设置文件存放路径
	    down.setDestinationInExternalPublicDir("/apkdownload/", filename);
		// Enqueueing starts the download in the background; the returned id is not kept.
		manager.enqueue(down);
	}
	
	/**
	 * 用浏览器打开 url，失败时使用内置 WebView
	 * @param context
	 * @param url
	 */
	public static void browse(Context context, String url){
		try{
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse(url));
			context.startActivity(it);
		}
		catch (Exception e) {
			// Any failure to start an external viewer, such as no handler for the url, falls back
			// to the in-app WebView.
			WebViewActivity.navigate(context, url);
		}
	}

	public static void registReceiver(Context context, boolean regist){
		// Exceptions are swallowed, e.g. unregistering a receiver that was never registered.
		try{
			if(regist){
				// Seeds the cache before registering, so isConnected() gives an answer before the
				// first broadcast arrives.
				mNetState = getNetworkState(context);
				IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION); 
				// Registered on the application context, which unregistering below must use as
				// well.
				context.getApplicationContext().registerReceiver(mReceiver, filter);
			}
			else
				context.getApplicationContext().unregisterReceiver(mReceiver);
		}
		catch (Exception e) {
		}
	}

	public static boolean isIPAddress(String s){
		boolean result = false;
		
		try {
			if(false == KUtil.isEmptyString(s)){
				String[] sl = s.trim().split("\\.");
				if(sl.length == 4){
					int i;
					for(String ss : sl){
						i = Integer.parseInt(ss);
						if(i < 0 || i > 255)
							return result;
					}
					result = true;
				}
			}
		} catch (Exception e) {

		}
		return result;
	}
}
