/*
 * Opens a series of older screens, each from the intent that would start it, and checks a visible
 * sign that it loaded. The sign is text in its view description, a loaded web URL, a view it
 * contains, or that it did not finish. Screens started by a click are not built automatically:
 * next() takes their intent off the application's started-activity queue, and AppDriver.start
 * builds them. The helpers intent, show and find serve every step. The test also runs the audio
 * play service and hosts the more-modules fragment in a bare FragmentActivity.
 */
package com.teltezo.gytv;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.peltatix.babyonline.activity.BabeParentMainActivity;
import com.teltezo.activity.ImageViewActivity;
import com.teltezo.activity.VideoPlayerActivity;
import com.teltezo.activity.WebViewActivity;
import com.teltezo.baselibs.ui.KWebActivity;
import com.teltezo.gytv.activity.ColumnModelActivity;
import com.teltezo.gytv.activity.QuxianModelActivity;
import com.teltezo.gytv.activity.VideoDemoActivity;
import com.teltezo.gytv.activityex.ExAdvertisingActivity;
import com.teltezo.gytv.activityex.ExGuideActivty;
import com.teltezo.gytv.activityex.ExProgramActivity;
import com.teltezo.gytv.module.MainWebActivity;
import com.teltezo.gytv.module.MoreFragment;
import com.teltezo.gytv.service.ExPlayService;
import com.teltezo.newmediabaselibs.module.model.Ad;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older screens nothing in the current flow starts open on their intents and show their
 * content from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensJobTest {

    /**
     * Class-level setup: AppDriver.startServers runs once, before the test builds any screen.
     */
    @BeforeClass
    public static void servers() {
        AppDriver.startServers();
    }

    /**
     * Reads the application's started-activity queue, which every screen in this test shares, and
     * fails at once when a click started nothing.
     */
    private static Intent next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return intent;
    }

    /**
     * Builds an explicit intent for a screen class against the test application context.
     */
    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /**
     * Advances the simulated time by ms through AppDriver.run, then returns AppDriver.describe's
     * text of the screen for callers to search.
     */
    private static String show(Activity a, long ms) {
        AppDriver.run(ms);
        return AppDriver.describe(a);
    }

    @Test
    public void olderScreensOpenOnTheirIntents() {
        // The older menu activity in the activity package, not module.MainActivity, is the one
        // holding the quxian and lanmu buttons.
        Activity menu = Robolectric.buildActivity(com.teltezo.gytv.activity.MainActivity.class).setup().get();
        menu.findViewById(R.id.quxian).performClick();
        Intent q = next();
        assertEquals(QuxianModelActivity.class.getName(), q.getComponent().getClassName());
        // Each screen gets 4000 ms to load before its description is taken. The asserts come after
        // both, and each failure message carries the full description.
        String districts = show(AppDriver.start(q), 4000);
        menu.findViewById(R.id.lanmu).performClick();
        Intent c = next();
        assertEquals(ColumnModelActivity.class.getName(), c.getComponent().getClassName());
        String columns = show(AppDriver.start(c), 4000);
        assertTrue(districts, districts.contains("首页轮播"));
        assertTrue(columns, columns.contains("首页轮播"));

        Activity guide = Robolectric.buildActivity(ExGuideActivty.class).setup().get();
        int[] pages = {R.id.nextBtn1, R.id.nextBtn2, R.id.nextBtn3, R.id.nextBtn4, R.id.nextBtn5};
        // Each guide page gets 100 ms to settle before its next button is pressed. Pressing the
        // fifth must start the module home screen.
        for (int button : pages) {
            show(guide, 100);
            guide.findViewById(button).performClick();
        }
        assertEquals(com.teltezo.gytv.module.MainActivity.class.getName(), next().getComponent().getClassName());

        // The ad screen is given one ad, made of an image and a link. After 5000 ms without a tap
        // it must have moved on to the module home screen.
        ArrayList<Ad> ads = new ArrayList<>();
        Ad ad = new Ad();
        ad.setContent("http://gytv.example/upload/ad/splash1.jpg");
        ad.setAd_url("http://gytv.example/h5/post.html?id=2017");
        ads.add(ad);
        Activity adScreen = AppDriver.start(intent(ExAdvertisingActivity.class).putExtra("ads", ads));
        show(adScreen, 5000);
        assertEquals(com.teltezo.gytv.module.MainActivity.class.getName(), next().getComponent().getClassName());

        Activity web = AppDriver.start(intent(WebViewActivity.class)
                .putExtra("_data", "http://gytv.example/h5/about.html").putExtra("title", "关于"));
        show(web, 1000);
        // The WebView is found by type anywhere under the decor view, because no id is used to
        // reach it.
        WebView wv = (WebView) find(web.getWindow().getDecorView(), WebView.class);
        assertEquals("http://gytv.example/h5/about.html", shadowOf(wv).getLastLoadedUrl());

        // KWebActivity is given its URL through load after it starts, not through an extra. The
        // check reads the WebView inside its KWebView.
        KWebActivity k = (KWebActivity) AppDriver.start(intent(KWebActivity.class));
        k.load("http://gytv.example/h5/about.html");
        show(k, 500);
        assertEquals("http://gytv.example/h5/about.html", shadowOf(k.getKWebView().getWebView()).getLastLoadedUrl());

        // VideoPlayerActivity.play starts the player from the web screen's context, so its intent
        // is taken off the shared queue by next().
        VideoPlayerActivity.play(web, "http://gytv.example/upload/video/2002.mp4");
        Activity player = AppDriver.start(next());
        show(player, 1000);
        // Not finishing shows the screen did not close itself on the given URL.
        assertTrue(!player.isFinishing());
        Activity image = AppDriver.start(intent(ImageViewActivity.class).putExtra("_data", "http://gytv.example/upload/img/2004-1.jpg"));
        show(image, 2000);
        assertTrue(!image.isFinishing());
        Activity demo = AppDriver.start(intent(VideoDemoActivity.class));
        show(demo, 1000);
        assertNotNull(demo.findViewById(R.id.mp_videoview));
        show(AppDriver.start(intent(ExProgramActivity.class)), 200);

        // The live stream is registered with ShadowMediaPlayer with a 600000 ms duration before
        // the service plays it, so the shadow player can prepare that source.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource("http://audiostream.example/live/fm1026.m3u8"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(600000, 0));
        // The service is created and then sent a start command with flags 0 and start id 1, the
        // same order the system follows.
        ExPlayService service = Robolectric.buildService(ExPlayService.class).create().startCommand(0, 1).get();
        service.play("http://audiostream.example/live/fm1026.m3u8");
        AppDriver.run(1000);
        // Playback is checked through the service's static audio player, on its mVideoView.
        assertTrue(ExPlayService.getAudioPlayer().mVideoView.isPlaying());

        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        // MoreFragment is added into android.R.id.content; commitNow attaches it synchronously, so
        // its views exist before show runs.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MoreFragment.newInstance()).commitNow();
        String tiles = show(host, 500);
        assertTrue(tiles, tiles.contains("宝宝在线"));
        android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) find(host.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class);
        // The first two grid tiles are tapped by adapter position. Position 0 must start the
        // baby-online parent screen, and position 1 the main web screen.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(BabeParentMainActivity.class.getName(), next().getComponent().getClassName());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent lottery = next();
        assertEquals(MainWebActivity.class.getName(), lottery.getComponent().getClassName());
        Activity mainWeb = AppDriver.start(lottery);
        String lotteryScreen = show(mainWeb, 1000);
        assertTrue(lotteryScreen, lotteryScreen.contains("中国体育彩票"));
        WebView lotteryWeb = (WebView) find(mainWeb.getWindow().getDecorView(), WebView.class);
        String lotteryUrl = shadowOf(lotteryWeb).getLastLoadedUrl();
        // Only the start of the URL is fixed, so anything after the #/ticai route is accepted.
        assertTrue(lotteryUrl, lotteryUrl.startsWith("http://gytv.example/newui2/index.html#/ticai"));
    }

    /**
     * Depth-first search in pre-order: the root is tested first, then each child subtree in index
     * order, and the first match is returned. Returns null when no view in the tree is an instance
     * of cls.
     */
    private static android.view.View find(android.view.View root, Class<?> cls) {
        if (cls.isInstance(root)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View v = find(g.getChildAt(i), cls);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
