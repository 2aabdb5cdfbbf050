/*
 * Acts only on ACTION_DOWNLOAD_COMPLETE. It asks DownloadManager for the finished file's URI and
 * opens it with an ACTION_VIEW intent typed as an Android package.
 */
package com.teltezo.gytv.net;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Registered while the new version's apk is downloaded by DownloadManager; when the download
 * finishes it opens the package installer on the file, then unregisters itself.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
	private static final String TAG = DownloadCompleteReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			return;
		}
		// -1 is the default when the intent carries no download id.
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = manager.getUriForDownloadedFile(downloadId);
		if (uri != null) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(uri, "application/vnd.android.package-archive");
			// NEW_TASK is required to start an activity from a receiver's context. The read grant
			// lets the installer open the content URI.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(install);
		} else {
			Log.w(TAG, "download " + downloadId + " has no file");
		}
		try {
			// Unregisters after the first completion, whether or not a file was found.
			// IllegalArgumentException means the receiver was not registered; it is logged and
			// ignored.
			context.unregisterReceiver(this);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, e);
		}
	}
}
