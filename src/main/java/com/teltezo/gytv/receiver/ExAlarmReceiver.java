/*
 * Plays an alarm ring and posts a reminder notification when the set broadcast arrives, and stops
 * the shared notice player when the cancel broadcast arrives. A repeating alarm rings only if
 * today's weekday is in its circle list, while a circle of "0" rings whenever it fires. The
 * notification's tap intent carries the same alarm to ExNotifiyReceiver. The notification id and
 * the request code are both the alarm id cast to int, so that receiver can clear the notification
 * by that id.
 */
package com.teltezo.gytv.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExAlarm;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.view.audiowidget.ExNoticeMediaPlayer;

import java.util.Calendar;

/**广播接受者
 */

public class ExAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	
		// The player comes from the application and is shared, so the cancel branch stops whatever
		// ring the set branch started.
		ExNoticeMediaPlayer 	mediaPlayer 	= 	ExAPPlication.getNoticeMediaPlayer();
		// 动作名称
		if ("com.teltezo.gytv.alarm.set".equals(intent.getAction())) {
			if (intent != null) {
				ExAlarm alarm = (ExAlarm) intent.getExtras().get("alarm");
				if(alarm != null){
					//判断是否符合发布给通知条件
					String cicle = alarm.getCircle();
					if(!cicle.equals("0")){//0代表一次性
						int [] week = parseStringToWeek(alarm.getCircle());
						int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
						// Example: a Sunday gives DAY_OF_WEEK 1, which becomes 0 here and then 7,
						// while a Monday gives 2, which becomes 1.
						today = today - 1;// java中周日是第一天 周一是第2天  这里改成：周日是7 ，周一是1 .......周六是6
						if(today == 0) today = 7;//周日是 0
						boolean isToday = false;
						// The loop checks every entry, so a circle of "1,3,5" fires only on
						// Monday, Wednesday and Friday.
						for(int i = 0;i<week.length;i++){//查看是否符合今天
							if(week[i]==today)isToday = true;
						}
						if(!isToday){
							return;
						}
					}
					String sound = alarm.getSound();
					if(ExTools.isEmpty(sound)) sound = "";
					// An asset sound has the form "assets,<name>", and the part after the first
					// comma is looked up under ring/, so "assets,a.mp3" plays ring/a.mp3. If
					// playback fails, the error is printed and the notification is still posted.
					if(sound.startsWith("assets")){//assets开头  表示本地文件
						try {
							String[] sound_str = sound.split(",");
							String fileName = "ring/"+sound_str[1];
							mediaPlayer.playFromAsset(context, fileName);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{//其他：系统默认铃声或指定的铃声
						Uri sound_uri = null;
						// An empty sound falls back to the user's default alarm ringtone, and any
						// other value is parsed as a ringtone URI.
						if(ExTools.isEmpty(sound)){
							sound_uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
						}else{
							sound_uri = Uri.parse(sound);
						}
						mediaPlayer.playDefaultRing(context,sound_uri);
					}
					sendLiveNotification(context,alarm);
				}
			}

		}else if ("com.teltezo.gytv.alarm.cancle".equals(intent.getAction())) {
			String log = "没有";
			if(mediaPlayer.isPlaying()){
				mediaPlayer.destory();
				log = "存在";
			}
			Log.e("JSSJ", log);
		}
	}

	/**
	 * Parses a comma-separated day list into ints in the same order, and an entry that is not a
	 * number throws NumberFormatException.
	 */
	public int[] parseStringToWeek(String circle){
		String[] split = circle.split(",");
		int[]		week		= new int[split.length];
		for (int i = 0; i < split.length; i++) {
			int parseInt = Integer.valueOf(split[i]);
			week[i] = parseInt;
		}
		return week;
	}
	private void sendLiveNotification(Context context,ExAlarm alarm) {
		// 获取系统服务来发布通知
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		String title = "你预约的节目时间到了";
		mBuilder.setContentTitle(title);
		mBuilder.setTicker(title);
		mBuilder.setContentText("点击进入");
		// 设置通知集合的头像
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);
		mBuilder.setLargeIcon(bm);
		// 设置通知小ICON
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setDefaults(Notification.DEFAULT_ALL);
		mBuilder.setWhen(System.currentTimeMillis());
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with the same
		// request code, so a tap carries the latest alarm object.
		PendingIntent activity = PendingIntent.getBroadcast(context,
				(int) alarm.get_id(), new Intent(context, ExNotifiyReceiver.class)
						.putExtra("alarm", alarm),
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(activity);
		Log.v("ExAlarmReceiver", "发布闹钟通知");
		
		Notification notification = mBuilder.build();
		// The assignment replaces any flags the builder set with auto-cancel alone, so the
		// notification is removed when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify((int) alarm.get_id(),notification);
	}


}
