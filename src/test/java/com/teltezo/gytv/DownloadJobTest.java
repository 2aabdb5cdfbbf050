/*
 * Downloads yesterday's radio programme from the player and follows it through the download
 * screens to playback from the file. Every created ShadowMediaPlayer is recorded, so the shared
 * LiveTvJobTest.playing helper can later tell which source is playing. Every source is given a
 * one-hour duration. The programme is opened through RadioJobTest's helper, and download is tapped
 * twice. ExDownDao must then hold one record with a non-empty local file. Last, 下载 → 已下载 →
 * programme → file must start the player on that local path.
 */
package com.teltezo.gytv;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.teltezo.gytv.activityex.ExDownActivity;
import com.teltezo.gytv.activityex.ExDownedActivity;
import com.teltezo.gytv.activityex.ExRadioMainActvity;
import com.teltezo.gytv.bean.ExDownModel;
import com.teltezo.gytv.db.ExDownDao;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The download button in the radio player fetches yesterday's programme from the server, once
 * however often it is tapped; it shows as finished in 已下载 and plays from the file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    @BeforeClass
    public static void servers() {
        AppDriver.startServers();
    }

    @Test
    public void downloadShowsFinishedAndPlaysFromFile() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each player the app creates, in order, for the final playing
        // check.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        final DataSource live = DataSource.toDataSource("http://audiostream.example/live/fm1026.m3u8");
        // Every source reports 3600000 ms, one hour, with no preparation delay, so the programme
        // can play and be downloaded.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ExRadioMainActvity radio = RadioJobTest.openYesterdaysProgramme(live, players).get();
        AppDriver.run(1500);

        // tapped twice while it starts: one download
        radio.findViewById(R.id.imbtnDownLoad).performClick();
        // The second tap comes before the first download is done, yet only one record may be
        // stored.
        radio.findViewById(R.id.imbtnDownLoad).performClick();
        AppDriver.run(6000);
        assertEquals(1, new ExDownDao(radio).getExDownModels().size());
        // Yesterday is now minus 86400000 ms (24 h), formatted as yyyyMMdd. The expected download
        // URL puts that date between the review path and the file name.
        String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
        String url = "http://gytv.example/media/review/3/" + yesterday + "/302.mp3";
        ExDownModel model = new ExDownDao(radio).getExDownModelsByDownUrl(url);
        assertNotNull(model);
        // The stored record must have state 1 and a local file with some bytes in it.
        assertEquals(1, model.getState());
        assertTrue(new File(model.getLocalPath()).length() > 0);

        // User screen → 下载 → 已下载 → the programme → its downloads → plays the file
        Activity downs = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ExDownActivity.class));
        downs.findViewById(R.id.downedLayout).performClick();
        AppDriver.describe(downs);
        LiveTvJobTest.clickItem(AppDriver.find(downs.getWindow().getDecorView(), "午间路况"));
        Activity downed = AppDriver.next(3000);
        assertTrue(downed instanceof ExDownedActivity);
        AppDriver.describe(downed);
        ListView files = (ListView) downed.findViewById(R.id.downedList);
        assertEquals(1, files.getAdapter().getCount());
        // Opens the only downloaded file, since row 0 is the one row asserted above.
        files.performItemClick(files.getChildAt(0), 0, 0);
        Activity player = AppDriver.next(3000);
        assertTrue(player instanceof ExRadioMainActvity);
        AppDriver.run(2000);
        // The player must play the local file path, not the live stream set up at the start.
        assertEquals(DataSource.toDataSource(model.getLocalPath()), LiveTvJobTest.playing(players));
    }
}
