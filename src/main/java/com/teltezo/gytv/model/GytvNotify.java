/*
 * Turns notification requests carried in intents into system notifications. create must run first,
 * since it sets the context, the manager and the large icon. notify reads id, title, message,
 * progress and extra from the intent and builds the notification, choosing icon, tap target and
 * ongoing flag by id and progress. cancel with a non-positive id clears all notifications and
 * mutes this object until create is called again.
 */
package com.teltezo.gytv.model;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.teltezo.gytv.R;
import com.teltezo.gytv.activity.BreakCreateActivity;

/*
 * 通知处理
 */
public class GytvNotify {
	private Context mContext;
	private NotificationManager mNotifyMgr;
	private boolean mCanceled;

	private Bitmap mLargeIcon;

	// constructor =========================================
	public GytvNotify() {
	}

	// public methods ======================================
	public void create(Context ctx) {
		mCanceled = false;
		mContext = ctx.getApplicationContext();
		mNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// large icon
		mLargeIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher);
	}

	/**
	 * A positive id removes just that notification. Zero or less removes all of them and sets
	 * mCanceled, which makes notify drop every later request.
	 */
	public void cancel(int id) {
		if (id > 0){
			mNotifyMgr.cancel(id);
		}else {
			mCanceled = true;
			mNotifyMgr.cancelAll();
		}
	}

	public void notify(Intent intent) {
		if (!mCanceled) {
			int id = intent.getIntExtra(GytvCenter.Param.NOTIFY_ID, GytvCenter.NotifyID.MISC);
			String title = intent.getStringExtra(GytvCenter.Param.NOTIFY_TITLE);
			String msg = intent.getStringExtra(GytvCenter.Param.NOTIFY_MSG);
			Bundle extra = intent.getBundleExtra(GytvCenter.Param.NOTIFY_EXTRA);
			int progress = intent.getIntExtra(GytvCenter.Param.NOTIFY_PROGRESS, -1);
			onNotifyReq(id, title, msg, progress, extra);
		}
	}

	private void onNotifyReq(int id, String title, String msg, int progress, Bundle extra) {
		NotificationCompat.Builder b = new NotificationCompat.Builder(mContext);
		if (title != null) {
			b.setTicker(title);
			b.setContentTitle(title);
		}
		if (msg != null)
			b.setContentText(msg);
		b.setLargeIcon(mLargeIcon);

		// Negative progress means no bar. The bar is set indeterminate, so the value is not drawn
		// as a fraction.
		if (progress >= 0)
			b.setProgress(100, progress, true);

		Intent intent = new Intent();
		Class cls = null;
		switch (id) {
			case GytvCenter.NotifyID.BREAKNEWS:
			case GytvCenter.NotifyID.UPLOAD:
				// Example: BREAKNEWS at 50 gets the upload icon and is ongoing; at 100 or -1 it
				// gets the done icon and cancels on tap. UPLOAD shares these icons but is never
				// ongoing.
				if (progress >= 0 && progress < 100)
					b.setSmallIcon(android.R.drawable.stat_sys_upload);
				else
					b.setSmallIcon(android.R.drawable.stat_sys_upload_done);
				cls = BreakCreateActivity.class;
				break;

			default:
				b.setSmallIcon(R.drawable.ic_launcher);
				break;
		}

		// Ids other than BREAKNEWS and UPLOAD get an intent with no target class.
		if (cls != null)
			intent.setClass(mContext, cls);
		intent.putExtra(GytvCenter.Param.NOTIFY_ID, id);
		PendingIntent pintent = PendingIntent.getActivity(mContext, 0, intent, 0);
		b.setContentIntent(pintent);

		if (id == GytvCenter.NotifyID.PLAY ||
				(id == GytvCenter.NotifyID.BREAKNEWS && progress > 0 && progress < 100))
			b.setOngoing(true);
		else
			b.setAutoCancel(true);

		mNotifyMgr.notify(id, b.build());
	}
}
