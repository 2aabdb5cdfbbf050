/*
 * Builds its two DAOs on first use and works out the target from the alarm. A reserved program
 * found by alarm id opens according to the alarm type; without one, the alarm's live HLS URL is
 * matched to a channel. Before opening one player screen, it finishes the other one held
 * statically by ExAPPlication and clears that reference.
 */
package com.teltezo.gytv.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.activityex.ExRadioMainActvity;
import com.teltezo.gytv.activityex.ExVideoDetailActivity;
import com.teltezo.gytv.bean.ExAlarm;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.bean.ExProgram;
import com.teltezo.gytv.db.ExAppointMentDao;
import com.teltezo.gytv.db.ExChannelDao;
import com.teltezo.gytv.util.ExAlarmUtil;

/**
 * Runs when the alarm notification is tapped: clears the notification, cancels a one-off alarm
 * (a repeating one stays scheduled for its next day), stops the ring, then opens the reserved
 * program or the matching radio live channel.
 */
public class ExNotifiyReceiver extends BroadcastReceiver {
	private ExAppointMentDao appointMentDao;
	private ExChannelDao channelDao;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("ExNotifiyReceiver", "点击通知，准备跳转");
		if (intent != null) {
			// The DAOs are built with this call's context and kept for any later call on the same
			// receiver instance.
			if(appointMentDao == null)  appointMentDao = new ExAppointMentDao(context);
			if(channelDao==null)  channelDao = ExChannelDao.getInstance(context);
			//拿到alarm
			ExAlarm alarm = (ExAlarm)intent.getSerializableExtra("alarm");
			//取消通知
			NotificationManager	mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The id must match the one ExAlarmReceiver passed to notify, which is the alarm id
			// cast to int.
			mNotificationManager.cancel((int)alarm.get_id());
			//取消闹铃：只取消一次性的闹钟和预约，周期闹钟还要在下一天响
			ExAlarmUtil alarmUtil = new ExAlarmUtil(context);
			if ("0".equals(alarm.getCircle())) alarmUtil.cancle((int)alarm.get_id(),alarm);
			//停止闹钟
			if(ExAPPlication.getNoticeMediaPlayer()!= null){
				ExAPPlication.getNoticeMediaPlayer().destory();
			}
			//根据alarm拿到预约的节目
			ExProgram exProgram = appointMentDao.getExProgramByAlarmId((int)alarm.get_id());
			// With no program, only a channel of type "radio" opens a screen, and any other
			// channel type or no match opens nothing.
			if(exProgram == null){//节目没有，拿到channel 直播
				ExChannel channel = channelDao.getChannelByLiveURL(alarm.getLive_hls());
				if(channel!=null){
					if("radio".equals(channel.getType())) {//广播直播
						closeTvActvity(); 
						Log.i("ExNotifiyReceiver", "打开媒体");
						Intent intent2 = new Intent(context, ExRadioMainActvity.class);
						intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent2.putExtra("channel", channel);
						context.startActivity(intent2);
					}
				}
			}else{//节目
				int alarmType = alarm.getAlarmType();
				Class cls = null;
				// Each branch closes the other kind of player screen, so radio and TV screens are
				// not left open together.
				if (alarmType == 0) {//广播节目
					cls = ExRadioMainActvity.class;
					closeTvActvity();
				} else if (alarmType == 1) {//电视节目
					cls = ExVideoDetailActivity.class;
					closeRadioActvity();
				}
				Intent programIntent = new Intent(context, cls);
				programIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				programIntent.putExtra("exProgram", exProgram);
				context.startActivity(programIntent);
			}
		}
	}
	/**
	 * Finishes the radio screen kept in the static field and nulls it, so a second call does
	 * nothing.
	 */
	private void closeRadioActvity() {
		if (ExAPPlication.radioActivity != null) {
			ExAPPlication.radioActivity.finish();
			ExAPPlication.radioActivity = null;
		}
	}

	private void closeTvActvity() {
		if (ExAPPlication.tvActivity != null) {
			ExAPPlication.tvActivity.finish();
			ExAPPlication.tvActivity = null;
		}
	}
}
