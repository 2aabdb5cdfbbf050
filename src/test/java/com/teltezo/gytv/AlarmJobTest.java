package com.teltezo.gytv;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.teltezo.gytv.activity.UserMainActivity;
import com.teltezo.gytv.activityex.ExAlarmAddActivity;
import com.teltezo.gytv.activityex.ExAlarmListActivity;
import com.teltezo.gytv.activityex.ExRadioMainActvity;
import com.teltezo.gytv.bean.ExAlarm;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.db.ExAlarmDao;
import com.teltezo.gytv.view.wheel.ExAbstractWheel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 16: an alarm set from the user screen is stored and scheduled, rings with a notification,
 * and tapping the notification opens the radio on its channel.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {

    @BeforeClass
    public static void servers() {
        AppDriver.startServers();
    }

    @Test
    public void alarmWakesToItsChannel() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the phone's default alarm tone, which the add screen offers first
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT,
                "content://media/internal/audio/media/7");

        Activity user = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        user.findViewById(R.id.my_clock).performClick();
        Activity list = AppDriver.next(5000);
        list.findViewById(R.id.rel_add).performClick();
        ExAlarmAddActivity add = (ExAlarmAddActivity) AppDriver.next(5000);

        // the channel picker loads the radio channels from the server; the user ticks the first
        add.findViewById(R.id.rel_radio).performClick();
        Activity freq = picker(add);
        AppDriver.run(2000);
        ListView channels = (ListView) freq.findViewById(R.id.mListView);
        assertEquals(2, channels.getAdapter().getCount());
        click(channels, 0);
        freq.onBackPressed();
        returnTo(add, freq);
        assertEquals("交通音乐广播 FM102.6", ((TextView) add.findViewById(R.id.tv_radio)).getText().toString());

        // repeat every day of the week
        add.findViewById(R.id.rel_circle).performClick();
        Activity circle = picker(add);
        ListView days = (ListView) circle.findViewById(R.id.mListView);
        for (int i = 0; i < 7; i++) {
            click(days, i);
        }
        circle.findViewById(R.id.rightTV).performClick();
        returnTo(add, circle);

        // 7:30 on the wheels, then save
        ((ExAbstractWheel) add.findViewById(R.id.hour)).setCurrentItem(7);
        ((ExAbstractWheel) add.findViewById(R.id.mins)).setCurrentItem(30);
        add.findViewById(R.id.rightTV).performClick();
        AppDriver.run(300);

        List<ExAlarm> stored = ExAlarmDao.getInstance(app).getList(0);
        assertEquals(1, stored.size());
        assertEquals("7:30", stored.get(0).getAlarmTime());
        assertEquals("1,2,3,4,5,6,7", stored.get(0).getCircle());

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // it fires: a notification is posted, and tapping it opens the radio on the channel
        alarm.operation.send();
        AppDriver.run(300);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shown.get(0).contentIntent.send();
        AppDriver.run(300);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(ExRadioMainActvity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://audiostream.example/live/fm1026.m3u8",
                ((ExChannel) opened.getSerializableExtra("channel")).getLive_hls());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    private static Activity picker(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(started);
        return AppDriver.start(started.intent);
    }

    private static void returnTo(Activity caller, Activity picker) {
        ShadowActivity sp = shadowOf(picker);
        shadowOf(caller).receiveResult(picker.getIntent(), sp.getResultCode(), sp.getResultIntent());
        AppDriver.run(100);
    }

    private static void click(ListView list, int position) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
        AppDriver.run(50);
    }
}
