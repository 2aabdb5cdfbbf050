package com.teltezo.gytv;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltezo.gytv.activityex.ExDJDetailActivity;
import com.teltezo.gytv.activityex.ExRadioMainActvity;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.module.MainActivity;
import com.teltezo.gytv.view.audiowidget.MiniPlayer;
import com.teltezo.gytv.view.timing.ExTimimgUtil;

import io.vov.vitamio.widget.VideoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 广视 → 直播 → a radio channel plays live; yesterday's programme replays with its DJ, whose page
 * opens; the sleep timer ("until finished") closes the player and stops playback. Played again and
 * left for the alarm list, the channel goes on in the mini player, which the two-finger widget
 * pauses, restarts, skips and takes back to the radio screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioJobTest {

    /**
     * Servers start once for every test in this class, before any screen is built.
     */
    @BeforeClass
    public static void servers() {
        AppDriver.startServers();
    }

    @Test
    public void listenPickAnotherDayOpenDjAndSleep() throws Exception {
        // Every media player the app creates is kept here. The listener must be in place before
        // the first screen is built, or earlier players go unrecorded.
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        final DataSource live = DataSource.toDataSource("http://audiostream.example/live/fm1026.m3u8");
        // The live stream reports 3,600,000 ms (one hour) and any other source 8,000 ms (8 s),
        // both with no preparation delay. The 8 s replay is what the "until finished" timer below
        // waits out.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(live.equals(source) ? 3600000 : 8000, 0));

        ActivityController<ExRadioMainActvity> controller = openYesterdaysProgramme(live, players);
        ExRadioMainActvity radio = controller.get();
        // 24 h (86,400,000 ms) before now in the default time zone, as 8 digits. The replay URL
        // carries it before the programme file.
        String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
        assertEquals(DataSource.toDataSource("http://gytv.example/media/review/3/" + yesterday + "/302.m3u8"),
                LiveTvJobTest.playing(players));

        TextView dj = (TextView) radio.findViewById(R.id.tvDj);
        // The trailing space belongs to the expected text.
        assertEquals("王杰 ", dj.getText().toString());
        dj.performClick();
        Activity djPage = AppDriver.next(3000);
        assertTrue(djPage instanceof ExDJDetailActivity);
        assertEquals("阿杰", ((TextView) djPage.findViewById(R.id.tv_content)).getText().toString());

        // sleep timer until the programme's end (8 s): the player closes and playback stops
        radio.findViewById(R.id.imgTiming).performClick();
        PopupWindow popup = ExTimimgUtil.getExTimimgUtil();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.relTimingFinish).performClick();
        // 11 s of real time, 3 s past the 8 s programme, with main-looper tasks run every 50 ms as
        // they fall due. Then 1.5 s more of looper time is given for delayed posts.
        long end = System.currentTimeMillis() + 11000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(radio.isFinishing());
        // Robolectric does not take a finishing activity through its lifecycle, so pause, stop and
        // destroy are run by hand before playback is checked.
        controller.pause().stop().destroy();
        AppDriver.run(500);
        assertNull(LiveTvJobTest.playing(players));

        // the channel again, left for the alarm list: only the mini player plays it
        ActivityController<ExRadioMainActvity> again = Robolectric.buildActivity(ExRadioMainActvity.class, radio.getIntent()).setup();
        AppDriver.run(3000);
        again.get().findViewById(R.id.imgClock).performClick();
        Activity alarms = AppDriver.next(3000);
        // Starting the alarm list does not pause this screen in Robolectric, so the controller has
        // to.
        again.pause().stop();
        AppDriver.run(500);
        MiniPlayer mini = ExAPPlication.getApplication().getMiniPlayer();
        assertTrue(mini.isPlaying());
        assertEquals(live, shadowOf(mini.mediaPlayer).getDataSource());
        assertFalse(((VideoView) again.get().findViewById(R.id.mp_videoview)).isPlaying());

        // two fingers up: the widget shows the programme; pause stops and restarts it, next goes on
        swipeUpTwoFingers(alarms);
        // The widget is whichever popup was shown last, so no other popup may open between the
        // swipe and this line.
        PopupWindow widget = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(widget.isShowing());
        AppDriver.run(300);
        assertEquals(((TextView) again.get().findViewById(R.id.tvMainTitle)).getText().toString(),
                ((TextView) widget.getContentView().findViewById(R.id.mp_control_title)).getText().toString());
        widget.getContentView().findViewById(R.id.mp_control_playpause).performClick();
        assertFalse(mini.isPlaying());
        widget.getContentView().findViewById(R.id.mp_control_playpause).performClick();
        assertTrue(mini.isPlaying());
        // There is no next programme: the toast reports it and the mini player keeps playing.
        widget.getContentView().findViewById(R.id.mp_control_next).performClick();
        assertEquals("没有下一曲了", ShadowToast.getTextOfLatestToast());
        assertTrue(mini.isPlaying());

        // its back opens the radio screen on the channel, which plays it in place of the mini player
        widget.getContentView().findViewById(R.id.mp_control_list).performClick();
        Activity back = AppDriver.next(3000);
        assertEquals(((ExChannel) radio.getIntent().getSerializableExtra("channel")).getId(),
                ((ExChannel) back.getIntent().getSerializableExtra("channel")).getId());
        AppDriver.run(1000);
        assertFalse(mini.isPlaying());
        assertEquals(live, LiveTvJobTest.playing(players));
    }

    /** Two fingers down on the screen and drawn up, as the user opens the audio widget. */
    private static void swipeUpTwoFingers(Activity screen) {
        MotionEvent.PointerCoords[] fingers = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        fingers[0].x = 200;
        fingers[1].x = 280;
        // ACTION_POINTER_DOWN (5) with pointer index 1 in bits 8 and up gives 5 | 1 << 8 = 261,
        // the second finger going down.
        int[] steps = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < steps.length; i++) {
            // Both fingers are at y 600 for the two downs, then move together to y 300, a 300 px
            // swipe upward.
            fingers[0].y = fingers[1].y = i < 2 ? 600 : 300;
            // Event time is i ms. The first event carries one pointer (id 0) and later ones carry
            // both (ids 0 and 1).
            screen.dispatchTouchEvent(MotionEvent.obtain(0, i, steps[i], i == 0 ? 1 : 2, new int[] {0, 1}, fingers, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    /**
     * 广视 → 直播 → 交通音乐广播: checks the live stream plays, then picks yesterday's 午间路况 in
     * the schedule.
     */
    static ActivityController<ExRadioMainActvity> openYesterdaysProgramme(DataSource live, List<ShadowMediaPlayer> players) {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.run(1000);
        View root = home.getWindow().getDecorView();
        ((View) AppDriver.find(root, "广视").getParent()).performClick();
        AppDriver.run(3000);
        AppDriver.describe(home);
        View list = AppDriver.find(root, "电视直播");
        // Walks up from the 电视直播 label to the list holding it. With no RecyclerView above it, the
        // walk fails at the top of the view tree.
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        ((RecyclerView) list).scrollToPosition(1);
        AppDriver.describe(home);
        LiveTvJobTest.clickItem(AppDriver.find(root, "交通音乐广播 FM102.6"));
        // Robolectric only records the started intent, so the radio screen is built from it by
        // hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ExRadioMainActvity> controller = Robolectric.buildActivity(ExRadioMainActvity.class, intent).setup();
        ExRadioMainActvity radio = controller.get();
        AppDriver.run(3000);
        assertEquals(live, LiveTvJobTest.playing(players));

        // the schedule: yesterday's 午间路况 replays, with its DJ
        radio.findViewById(R.id.tv_right).performClick();
        View screen = radio.getWindow().getDecorView();
        AppDriver.describe(radio);
        AppDriver.find(screen, "昨天").performClick();
        AppDriver.run(1500);
        AppDriver.describe(radio);
        // Searched only inside the page now shown, which is yesterday's after 昨天 was picked.
        LiveTvJobTest.clickItem(AppDriver.find(LiveTvJobTest.currentPage(screen), "午间路况"));
        AppDriver.run(600);
        return controller;
    }
}
