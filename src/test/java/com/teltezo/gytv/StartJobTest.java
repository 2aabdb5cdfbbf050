package com.teltezo.gytv;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.teltezo.gytv.activityex.ExStartActivity;
import com.teltezo.gytv.module.AdWebActivity;
import com.teltezo.gytv.module.AdvertisingActivity;
import com.teltezo.gytv.module.MainActivity;
import com.teltezo.newmediabaselibs.module.model.Ad;
import com.teltezo.newmediabaselibs.module.model.AdMediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start: splash, start ads (when the server has some), home screen with its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * One test for all ways: the Application and its libraries are set up once per sandbox
     * (a second ExAPPlication.onCreate in the same class loader finds Picasso already set up).
     */
    @Test
    public void startsThroughAdsWhenServedElseHome() {
        AppDriver.startServers();
        // tapping an ad opens its page; back from there leads home
        Robolectric.buildActivity(ExStartActivity.class).setup();
        // The photo inside the ad pager is what takes the tap.
        AppDriver.next(20000).findViewById(R.id.photoPager).findViewById(R.id.photoImageV).performClick();
        Activity page = AppDriver.next(5000);
        assertTrue(String.valueOf(page), page instanceof AdWebActivity);
        assertEquals("http://gytv.example/h5/post.html?id=2017", ((AdMediaItem) page.getIntent().getSerializableExtra("ad")).getAd_url());
        // Back is pressed on the ad page itself, and home must follow.
        page.onBackPressed();
        assertHome(AppDriver.next(5000));

        // else the ads show for 3 s, then home
        Activity splash = Robolectric.buildActivity(ExStartActivity.class).setup().get();
        Activity ads = AppDriver.next(20000);
        assertTrue(String.valueOf(ads), ads instanceof AdvertisingActivity);
        @SuppressWarnings("unchecked")
        List<Ad> list = (List<Ad>) ads.getIntent().getSerializableExtra("ads");
        assertEquals(2, list.size());
        assertEquals("http://gytv.example/upload/ad/splash1.jpg", list.get(0).getContent());
        ViewPager pager = (ViewPager) ads.findViewById(R.id.photoPager);
        // The pager shows exactly the ads passed in the intent.
        assertEquals(2, pager.getAdapter().getCount());
        // The splash must be finishing once the ads screen is up.
        assertTrue(splash.isFinishing());
        assertHome(AppDriver.next(20000));

        // the server has no start ads now: the splash goes straight home
        List<JsonObject> served = stubs.server.Servers.current().getContent().getAds();
        // Copied before clearing; a reference alone would be emptied too.
        List<JsonObject> saved = new ArrayList<JsonObject>(served);
        served.clear();
        try {
            Robolectric.buildActivity(ExStartActivity.class).setup().get();
            assertHome(AppDriver.next(20000));
        } finally {
            // Restored even on failure, so the server has its ads again for whatever runs next.
            served.addAll(saved);
        }
    }

    private static void assertHome(Activity home) {
        assertTrue(String.valueOf(home), home instanceof MainActivity);
        AppDriver.run(3000);
        String screen = AppDriver.describe(home);
        // Each label is looked for between quotes, so it counts only where it stands quoted in the
        // description, not inside a longer text.
        for (String label : new String[]{"资讯", "广视", "活动", "云电视", "要闻", "栏目", "爆料", "市政府召开常务会议"}) {
            assertTrue(label + " missing in\n" + screen, screen.contains("\"" + label + "\""));
        }
    }
}
