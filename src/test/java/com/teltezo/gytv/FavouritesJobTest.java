/*
 * Drives the radio player's favourite (heart) button end to end under Robolectric. The test logs
 * in, opens yesterday's programme through RadioJobTest's helper, and checks each heart tap three
 * ways: the local favourites store, the favourites screens, and the server's favour set for user
 * 1001. Every media player created during the test is captured, so LiveTvJobTest.playing can tell
 * which stream is started. The taps must run in order (keep, remove, keep again, then play from
 * the list), because each check reads state left by the tap before it.
 */
package com.teltezo.gytv;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.teltezo.gytv.activityex.ExFavoritePlayMenuActivity;
import com.teltezo.gytv.activityex.ExMyFavoritesActivity;
import com.teltezo.gytv.activityex.ExRadioMainActvity;
import com.teltezo.gytv.db.ExFavoritesDao;

import stubs.server.Servers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The heart in the radio player keeps yesterday's programme, on the phone and for the logged-in
 * user on the server; 我的收藏 lists its channel, the channel's list the programme, which plays
 * from there; the heart again removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesJobTest {

    /**
     * Class-level setup: AppDriver.startServers runs once, before any screen in this class is
     * built.
     */
    @BeforeClass
    public static void servers() {
        AppDriver.startServers();
    }

    @Test
    public void favourPlayFromListsAndRemove() {
        // Each ShadowMediaPlayer created from here on is appended in creation order, so later
        // checks can scan them for the one in the STARTED state.
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        final DataSource live = DataSource.toDataSource("http://audiostream.example/live/fm1026.m3u8");
        // Every data source reports a 3600000 ms (one hour) duration, so no stream runs out within
        // the simulated waits of this test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // Login comes before the player opens, because the server-side check below looks up the
        // favours of user 1001.
        AppDriver.login("13800000001", "123456");
        ExRadioMainActvity radio = RadioJobTest.openYesterdaysProgramme(live, players).get();

        // Lets the radio screen settle after the programme is picked, before the heart is tapped.
        AppDriver.run(1500);
        View heart = radio.findViewById(R.id.imgCollect);
        heart.performClick();
        AppDriver.run(1000);
        assertTrue(heart.isSelected());
        // The local store is queried with key "3", the same number that appears in the replay path
        // review/3/. The first kept entry must carry the programme's name.
        assertEquals("午间路况", new ExFavoritesDao(radio).getExPlayMenus("3").get(0).getName());
        assertNotNull(AppDriver.find(openFavourites(), "午间路况"));
        // A singleton comparison needs the server to hold exactly one favour for user 1001, keyed
        // by replay programme 302; a second entry would also fail it.
        assertEquals(Collections.singleton("playback:302"), Servers.current().getContent().getFavors("1001"));

        // the heart again removes it
        heart.performClick();
        AppDriver.run(1000);
        // After the second tap both the local store and the server set must be empty, so removal
        // is checked on each side.
        assertTrue(new ExFavoritesDao(radio).getExPlayMenus("3").isEmpty());
        assertTrue(Servers.current().getContent().getFavors("1001").isEmpty());
        // The favourites screen is opened directly rather than through openFavourites, because
        // that helper taps the channel row, which must now be absent.
        Activity favourites = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ExMyFavoritesActivity.class));
        AppDriver.describe(favourites);
        assertNull(AppDriver.find(favourites.getWindow().getDecorView(), "交通音乐广播 FM102.6"));

        // kept again, it plays from the list
        heart.performClick();
        AppDriver.run(1000);
        LiveTvJobTest.clickItem(AppDriver.find(openFavourites(), "午间路况"));
        // The row must reopen the radio player itself, not some other screen.
        Activity player = AppDriver.next(3000);
        assertTrue(player instanceof ExRadioMainActvity);
        AppDriver.run(2000);
        // The date segment of the expected replay URL is built as the current time minus 86400000
        // ms (one day), formatted yyyyMMdd.
        String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
        assertEquals(DataSource.toDataSource("http://gytv.example/media/review/3/" + yesterday + "/302.m3u8"),
                LiveTvJobTest.playing(players));
    }

    /** User screen → 我的收藏 → the radio channel: the channel's favourites screen. */
    private static View openFavourites() {
        Activity favourites = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ExMyFavoritesActivity.class));
        AppDriver.describe(favourites);
        // The channel row is found by its label and tapped through its AdapterView, the same path
        // a user's tap would take.
        LiveTvJobTest.clickItem(AppDriver.find(favourites.getWindow().getDecorView(), "交通音乐广播 FM102.6"));
        Activity programmes = AppDriver.next(3000);
        // The type check guards the returned view: it must be the channel's programme list, where
        // callers look up the kept programme's row.
        assertTrue(programmes instanceof ExFavoritePlayMenuActivity);
        AppDriver.describe(programmes);
        return programmes.getWindow().getDecorView();
    }
}
