/*
 * set and cancle build the same broadcast PendingIntent through getSetIntent, keyed by the alarm
 * id, so a later cancle matches the timer that set registered. FLAG_UPDATE_CURRENT replaces the
 * extras of an existing intent with the same id.
 */
package com.teltezo.gytv.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.teltezo.gytv.bean.ExAlarm;
import com.teltezo.gytv.receiver.ExAlarmReceiver;

/**
 * 闹钟和预约提醒：到时间由 AlarmManager 向 ExAlarmReceiver 发出 "com.teltezo.gytv.alarm.set"，
 * 取消时撤掉该定时并发出 "com.teltezo.gytv.alarm.cancle" 停止正在响的铃声。
 * 闹钟的数据库 id 作为 PendingIntent 的 requestCode，每个闹钟各有一个定时。
 */
public class ExAlarmUtil {
    public static final String ACTION_SET = "com.teltezo.gytv.alarm.set";
    public static final String ACTION_CANCLE = "com.teltezo.gytv.alarm.cancle";

    /**
     * Used to build the intents and to send the stop broadcast.
     */
    private Context context;
    private AlarmManager alarmManager;

    public ExAlarmUtil(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * 在 triggerAtMillis 响铃。一次性闹钟（circle 为 "0" 或没有）只响一次；
     * 有周期的闹钟每天这个时间触发，由 ExAlarmReceiver 判断当天是否在周期内
     */
    public void set(long triggerAtMillis, int id, ExAlarm alarm) {
        PendingIntent pendingIntent = getSetIntent(id, alarm);
        String circle = alarm == null ? null : alarm.getCircle();
        // A null alarm is also treated as one-shot.
        if (circle == null || "0".equals(circle)) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            // Fires again every INTERVAL_DAY after the first trigger time.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis,
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * 撤掉 id 的定时，并停止正在响的铃声
     */
    public void cancle(int id, ExAlarm alarm) {
        PendingIntent pendingIntent = getSetIntent(id, alarm);
        alarmManager.cancel(pendingIntent);
        // After AlarmManager drops the timer, cancelling the PendingIntent itself means the next
        // getBroadcast creates a new one.
        pendingIntent.cancel();

        // This broadcast carries no id or alarm extra.
        Intent intent = new Intent(context, ExAlarmReceiver.class);
        intent.setAction(ACTION_CANCLE);
        context.sendBroadcast(intent);
    }

    private PendingIntent getSetIntent(int id, ExAlarm alarm) {
        Intent intent = new Intent(context, ExAlarmReceiver.class);
        intent.setAction(ACTION_SET);
        if (alarm != null) {
            // The receiver finds the alarm under the extra "alarm". The extra is absent when alarm
            // is null.
            intent.putExtra("alarm", alarm);
        }
        // Intent matching ignores extras, so only the request code id keeps each alarm's
        // PendingIntent separate.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
