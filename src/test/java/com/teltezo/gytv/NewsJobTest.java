/*
 * Exercises the newer home screen's news content under Robolectric. Each post title is tapped, and
 * the intent it starts is checked for its target screen and extras; that screen is then built,
 * settled and torn down before the next tap. The tab picker is then run as a separate activity,
 * and its result is handed back to the home screen by hand. Finally the tabs stored for the
 * current area and the shown tab strip are checked. The opens helper empties the started-activity
 * queue after each post, so the next read sees only the next tap's intent.
 */
package com.teltezo.gytv;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import com.j256.ormlite.dao.Dao;
import com.teltezo.activity.VideoPlayerActivity;
import com.teltezo.gytv.activity.ImageArticleModelActivity;
import com.teltezo.gytv.activityex.VideoDetalActivity;
import com.teltezo.gytv.db.TVSQLiteOpenHelper;
import com.teltezo.gytv.model.MainNewsTab;
import com.teltezo.gytv.module.ImageBrowserActivity;
import com.teltezo.gytv.module.MainActivity;
import com.teltezo.gytv.module.SelectTabActivity;
import com.teltezo.gytv.module.WebModuleActivity;
import com.teltezo.newmediabaselibs.module.ui.AdPostInfoModuleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News: the 资讯 tab's columns, each kind of post opening its screen, the tab picker. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {

    @Test
    public void postsOpenTheirScreensAndPickedTabsAreKept() throws Exception {
        // The servers start inside the test and before the home screen is built, so its first
        // loads have something to reach.
        AppDriver.startServers();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.run(4000);

        // The article post must carry id 2003 under item_id. The default 0 is returned when the
        // extra is absent, so a missing id fails the comparison.
        assertEquals(2003, opens(home, "市政府召开常务会议", ImageArticleModelActivity.class).getIntExtra("item_id", 0));
        opens(home, "明檀寺红叶正当时", ImageBrowserActivity.class);
        // The audio post opens the shared video player, with the audio file's URL in the _data
        // extra.
        assertEquals("http://gytv.example/upload/audio/2005.mp3",
                opens(home, "归雁新闻联播（广播版）", VideoPlayerActivity.class).getStringExtra("_data"));
        opens(home, "示范酒业专卖店开业", AdPostInfoModuleActivity.class);
        opens(home, "归雁市政务服务网", WebModuleActivity.class);
        // a video post in the 栏目 tab's 电视节目 column
        AppDriver.click(home, "栏目");
        AppDriver.run(3000);
        AppDriver.click(home, "电视节目");
        AppDriver.run(3000);
        opens(home, "新闻广角 回看", VideoDetalActivity.class);

        // the tab picker: 天气 added to the picked tabs, shown on return and stored for the area
        home.findViewById(R.id.tv_main_news_select_tab).performClick();
        // The picker is started for a result, so its intent is taken from the for-result queue,
        // not the plain started-activity queue.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SelectTabActivity.class.getName(), request.intent.getComponent().getClassName());
        // The picker is built from a parceled copy of the request, so it works on fresh copies of
        // the extras rather than the home screen's own objects.
        ActivityController<SelectTabActivity> picker = Robolectric.buildActivity(SelectTabActivity.class, parceled(request.intent)).setup();
        AppDriver.click(picker.get(), "天气");
        // Back on the picker sets its result; the result code and intent are read from its shadow
        // on the next line.
        picker.get().onBackPressed();

        // The result is delivered to the home screen by hand, matched to the original request
        // intent, and parceled again like the request.
        shadowOf(home).receiveResult(request.intent, shadowOf(picker.get()).getResultCode(), parceled(shadowOf(picker.get()).getResultIntent()));
        AppDriver.run(1000);
        Dao<MainNewsTab, ?> dao = TVSQLiteOpenHelper.getDBDao(home, MainNewsTab.class);
        List<String> codes = new ArrayList<String>();
        // Only the tabs stored under the current area's code are read.
        for (MainNewsTab t : dao.queryForEq("area_code", ExAPPlication.getApplication().getCurArea().getArea_code())) {
            codes.add(t.getCode());
        }
        // Both codes must be present: the new weather tab and the news tab that was already there.
        // A result list holding only the picked tab would fail.
        assertTrue(codes.toString(), codes.contains("app_weather") && codes.contains("app_news"));
        String screen = AppDriver.describe(home);
        // The quotes around the name make the check look for the tab's text as a quoted entry in
        // the screen description.
        assertTrue(screen, screen.contains("\"天气\""));
    }

    /** Taps the row showing the title; the screen it opens is shown, then closed again. */
    private static Intent opens(Activity home, String title, Class<? extends Activity> screen) {
        AppDriver.click(home, title);
        // Gives the tap time to start its screen before the queue is read.
        AppDriver.run(1500);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(title + " opened nothing", intent);
        // The title is the assertion message, so a wrong target names the post that opened it.
        assertEquals(title, screen.getName(), intent.getComponent().getClassName());
        // The screen is built with the exact intent, to show it accepts those extras. It is then
        // paused, stopped and destroyed so it does not keep running into the next post.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup();
        AppDriver.run(1000);
        c.pause().stop().destroy();
        // Emptying the queue matters: anything the opened screen started would otherwise be read
        // as the next post's intent.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drops what the opened screen started
        }
        return intent;
    }

    /** The intent as the other screen gets it from the system: its extras are copies. */
    private static Intent parceled(Intent intent) {
        // Writing the intent into a Parcel and reading it back through Intent.CREATOR yields a
        // separate Intent whose extras are unmarshalled anew.
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // Rewinds to the start so the read begins at the data just written.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // The finally block recycles the parcel even when reading throws.
            parcel.recycle();
        }
    }
}
