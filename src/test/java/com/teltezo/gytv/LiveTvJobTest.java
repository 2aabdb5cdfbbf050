package com.teltezo.gytv;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltezo.gytv.activityex.ExVideoDetailActivity;
import com.teltezo.gytv.bean.ExPlayMenu;
import com.teltezo.gytv.module.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * 广视 → 直播 → a TV channel plays after its pre-roll ad, with its guide (an ad that stalls to buffer
 * goes on counting down); a past programme replays.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTvJobTest {

    @BeforeClass
    public static void servers() {
        AppDriver.startServers();
    }

    @Test
    public void watchChannelAndReplayPastProgramme() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        final DataSource ad = DataSource.toDataSource("http://gytv.example/upload/ad/before.mp4");
        // The pre-roll ad reports 15,000 ms and every other source an hour; the "/15秒" label and
        // the 15 s wait below depend on this.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ad.equals(source) ? 15000 : 3600000, 0));

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.run(1000);
        View root = home.getWindow().getDecorView();
        ((View) AppDriver.find(root, "广视").getParent()).performClick();
        AppDriver.run(3000);
        AppDriver.describe(home);
        assertNotNull(AppDriver.find(root, "电视直播"));
        clickItem(AppDriver.find(root, "归雁新闻综合"));

        Activity player = AppDriver.next(5000);
        assertTrue(player instanceof ExVideoDetailActivity);
        AppDriver.run(10000);
        View screen = player.getWindow().getDecorView();
        AppDriver.describe(player);
        assertNotNull(AppDriver.find(screen, "归雁新闻综合"));
        assertNotNull(AppDriver.find(screen, "今天"));
        // the pre-roll ad played through, then the live stream
        assertEquals(ad, players.get(0).getDataSource());
        DataSource live = DataSource.toDataSource("http://tvstream.example/live/gytv1.m3u8");
        assertEquals(live, playing(players));

        // the programme on air chosen in today's guide (what its row or the guide's timer sends):
        // its pre-roll ad, then the stream goes on
        ListView today = (ListView) currentPage(screen).findViewById(R.id.mListView);
        player.sendBroadcast(new Intent("tvProgramLiveChange").putExtra("date", (ExPlayMenu) today.getItemAtPosition(0)).putExtra("onClick", true));
        AppDriver.run(3000);
        assertEquals(ad, playing(players));
        // the ad stalls to buffer and goes on, its count-down still running
        ShadowMediaPlayer adPlayer = players.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED).findFirst().get();
        adPlayer.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        adPlayer.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        AppDriver.run(1500);
        // After the buffering events the label still shows the ad's full length: 15,000 ms is 15
        // s.
        assertTrue(((TextView) player.findViewById(R.id.teltezo_mm_ad_video_seek_text)).getText().toString().endsWith("/15秒"));
        // Fifteen more seconds outlast whatever remains of the 15 s ad, so the live stream must be
        // back.
        AppDriver.run(15000);
        assertEquals(live, playing(players));

        // yesterday's guide: every programme is past and replays its recording
        AppDriver.find(screen, "昨天").performClick();
        AppDriver.run(2000);
        AppDriver.describe(player);
        View replay = AppDriver.find(currentPage(screen), "午间新闻");
        clickItem(replay);
        AppDriver.run(8000); // the pre-roll ad plays first
        String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
        assertEquals(DataSource.toDataSource("http://gytv.example/media/review/1/" + yesterday + "/103.m3u8"), playing(players));
        assertEquals(View.VISIBLE, player.findViewById(R.id.downBtn).getVisibility());
    }

    /** What the player that is playing plays. */
    static DataSource playing(List<ShadowMediaPlayer> players) {
        // Returns the source of the earliest-made started player. If none is started it returns
        // null, which fails any equality check against a stream.
        for (ShadowMediaPlayer p : players) {
            if (p.getState() == ShadowMediaPlayer.State.STARTED) {
                return p.getDataSource();
            }
        }
        return null;
    }

    /** The page of the programme guide's pager that is selected. */
    static View currentPage(View screen) {
        // The pager's children are not kept in page order, and getCurrentItem() is a page index.
        // So each child's LayoutParams.position, a non-public field read by reflection, is matched
        // against it.
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        try {
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (position.getInt(pager.getChildAt(i).getLayoutParams()) == pager.getCurrentItem()) {
                    return pager.getChildAt(i);
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test as an unchecked error.
            throw new IllegalStateException(e);
        }
        // Only pages the pager holds as children are searched.
        throw new AssertionError("no page selected");
    }

    /** Taps the list or grid row showing the text. */
    static void clickItem(View text) {
        View row = text;
        // Climbs from the text to the AdapterView's direct child, the row view that
        // getPositionForView() needs. Without an AdapterView above it, the climb ends in an
        // exception.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // The item id passed is always 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }
}
