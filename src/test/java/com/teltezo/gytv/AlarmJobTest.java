package com.teltezo.gytv;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltezo.gytv.activity.UserMainActivity;
import com.teltezo.gytv.activityex.ExAlarmAddActivity;
import com.teltezo.gytv.activityex.ExAlarmListActivity;
import com.teltezo.gytv.activityex.ExRadioMainActvity;
import com.teltezo.gytv.bean.ExAlarm;
import com.teltezo.gytv.adapter.ExProgramAdapter;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.bean.ExProgram;
import com.teltezo.gytv.db.ExAppointMentDao;
import stubs.server.Servers;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An alarm set from the user screen is stored and scheduled, rings with a notification,
 * and tapping the notification opens the radio on its channel and leaves the repeating alarm for its
 * next day; a programme reserved in the radio's guide is told to the server, reminds the same way
 * (its one-off reminder then gone) and is listed (and deleted) under my reservations. In the alarm
 * list the alarm opens for editing, is switched off and on for its own time, and is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {

    @BeforeClass
    public static void servers() {
        AppDriver.startServers();
    }

    @Test
    public void alarmAndReservationRemindOnTheRadio() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the phone's default alarm tone, which the add screen offers first
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT,
                "content://media/internal/audio/media/7");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("content://media/internal/audio/media/7")),
                new ShadowMediaPlayer.MediaInfo(5000, 0));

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
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // it fires: a notification is posted, and tapping it opens the radio on the channel
        alarm.operation.send();
        AppDriver.run(300);
        assertTrue(ExAPPlication.getNoticeMediaPlayer().isPlaying());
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
        assertFalse(ExAPPlication.getNoticeMediaPlayer().isPlaying());
        // the repeating alarm stays scheduled and rings again on its next day
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        alarm.operation.send();
        AppDriver.run(300);
        assertTrue(ExAPPlication.getNoticeMediaPlayer().isPlaying());
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        AppDriver.run(300);

        // a programme reserved in tomorrow's guide of the radio player (a logged-in user)
        AppDriver.login("13800000001", "123456");

        // the radio player on FM102.6, as the live channel list opens it
        ExChannel channel = new ExChannel();
        channel.setId("3");
        channel.setName("交通音乐广播 FM102.6");
        channel.setType("radio");
        channel.setLive_hls("http://audiostream.example/live/fm1026.m3u8");
        Activity radio = AppDriver.start(new Intent(app, ExRadioMainActvity.class).putExtra("channel", channel));
        AppDriver.run(2000);
        ViewPager pager = null;
        for (int i = 0; i < 30 && pager == null; i++) {
            AppDriver.run(500);
            radio.findViewById(R.id.tv_right).performClick();
            pager = (ViewPager) radio.findViewById(R.id.pager);
        }
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ListView tomorrow = null;
        for (int i = 0; i < 20 && (tomorrow == null || tomorrow.getAdapter().getCount() == 0); i++) {
            AppDriver.run(500);
            for (int c = 0; c < pager.getChildCount(); c++) {
                ListView lv = (ListView) pager.getChildAt(c).findViewById(R.id.mListView);
                if (lv != null && lv.getAdapter() instanceof ExProgramAdapter) {
                    tomorrow = lv;
                }
            }
        }
        assertNotNull(tomorrow);
        layout(tomorrow);
        tomorrow.performItemClick(tomorrow.getChildAt(0), 0, 0);
        AppDriver.run(2000);

        List<ExProgram> reserved = new ExAppointMentDao(app).getExPrograms();
        assertEquals(1, reserved.size());
        ExProgram programme = reserved.get(0);
        assertEquals("音乐早班车", programme.getName());
        assertTrue(Servers.current().getContent()
                .getReservers(programme.getBusi_type() + ":" + programme.getBusi_id()).contains("1001"));
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
        alarm = shadowOf(am).getScheduledAlarms().stream().filter(a -> a.getIntervalMs() == 0).findFirst().get();
        assertEquals(programme.getPlayDate().getTime(), alarm.getTriggerAtMs());

        // it fires, and the notification opens the radio on the programme
        alarm.operation.send();
        AppDriver.run(300);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        AppDriver.run(300);
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExRadioMainActvity.class.getName(), opened.getComponent().getClassName());
        assertEquals("音乐早班车", ((ExProgram) opened.getSerializableExtra("exProgram")).getName());
        // the reservation's one-off reminder is gone, the repeating alarm stays
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(am).peekNextScheduledAlarm().getIntervalMs());

        // the user's reservations list it, and deletes it
        user = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        user.findViewById(R.id.my_date).performClick();
        Activity appointments = AppDriver.next(5000);
        ListView rows = (ListView) appointments.findViewById(R.id.appointmentList);
        assertEquals(1, rows.getAdapter().getCount());
        appointments.findViewById(R.id.rightTV).performClick();
        appointments.findViewById(R.id.selecteAallBtn).performClick();
        appointments.findViewById(R.id.deleteBtn).performClick();
        AppDriver.run(100);
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, new ExAppointMentDao(app).getExPrograms().size());

        // the alarm list: a tapped alarm opens for editing with its days
        Activity alarms = Robolectric.buildActivity(ExAlarmListActivity.class).setup().get();
        ListView alarmRows = (ListView) alarms.findViewById(R.id.mListView);
        layout(alarmRows);
        alarmRows.performItemClick(alarmRows.getChildAt(0), 0, 0);
        Activity edit = AppDriver.next(5000);
        assertEquals("每天", ((TextView) edit.findViewById(R.id.tv_circle)).getText().toString());
        // with the channel picked again and saved, it stays one alarm
        edit.findViewById(R.id.rel_radio).performClick();
        freq = picker(edit);
        AppDriver.run(2000);
        click((ListView) freq.findViewById(R.id.mListView), 0);
        freq.onBackPressed();
        returnTo(edit, freq);
        ((ExAbstractWheel) edit.findViewById(R.id.hour)).setCurrentItem(7);
        ((ExAbstractWheel) edit.findViewById(R.id.mins)).setCurrentItem(30);
        edit.findViewById(R.id.rightTV).performClick();
        AppDriver.run(300);
        assertEquals(1, ExAlarmDao.getInstance(app).getList(0).size());

        // switched off and on, it is set for its own time again
        alarmRows.getChildAt(0).findViewById(R.id.btn).performClick();
        alarmRows.getChildAt(0).findViewById(R.id.btn).performClick();
        at.setTimeInMillis(shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // ticked, then all selected, it is deleted
        alarms.findViewById(R.id.rightTV).performClick();
        layout(alarmRows);
        alarmRows.getChildAt(0).findViewById(R.id.checkBox).performClick();
        alarms.findViewById(R.id.btnSelectAll).performClick();
        alarms.findViewById(R.id.btnDel).performClick();
        assertEquals(0, ExAlarmDao.getInstance(app).getList(0).size());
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
        layout(list);
        list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
        AppDriver.run(50);
    }

    private static void layout(ListView list) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }
}
