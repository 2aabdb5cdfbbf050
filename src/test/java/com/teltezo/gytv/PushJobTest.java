/*
 * Checks push handling and the older home screen under Robolectric. First, building the module
 * home screen must add exactly one launch report on the server, carrying the device id, the push
 * registration id, and the location given through a system property. Push messages are then
 * delivered straight to the push agent while the process is marked as in the background, and the
 * started intents and the toast are checked. Last come the older home screen's carousel, notice
 * ticker, update dialog, module grid, user button and search. Each step reads or empties the
 * application's shared started-activity queue, so the steps depend on their order.
 */
package com.teltezo.gytv;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peltatix.babyonline.activity.BabeParentMainActivity;
import com.teltezo.gytv.activity.BreakListActivity;
import com.teltezo.gytv.bean.ExHomeItem;
import com.teltezo.gytv.activity.ImageArticleModelActivity;
import com.teltezo.gytv.activityex.ExChannelActivity;
import com.teltezo.gytv.activityex.ExMainActivity;
import com.teltezo.gytv.module.GroupModuleActivity;
import com.teltezo.gytv.module.InfoModuleActivity;
import com.teltezo.gytv.module.MainActivity;
import com.teltezo.gytv.module.SearchModuleActivity;
import com.teltezo.gytv.util.ExTools;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: the home screen registers and sends the launch report; a pushed content message opens its
 * post with the older home screen behind it; a custom message shows as a toast. The older home
 * screen's module grid and search open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /**
     * Class-level setup: AppDriver.startServers runs once, before the test builds any screen.
     */
    @BeforeClass
    public static void servers() {
        AppDriver.startServers();
    }

    /**
     * Returns null when nothing was started; callers that need a screen assert on the result
     * themselves.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pushOpensPostsOverTheOlderHome() {
        Context app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives a known device id, and the launch report's devid must equal
        // ExTools.getDeviceId's result for it.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "6f1c2a9e4b7d3c10");
        // The stub.location property is set before the home screen is built. The gps field checked
        // below must begin with its latitude and longitude, joined by a colon.
        System.setProperty("stub.location", "31.2345,104.5678,归雁市利州区,利州区");
        // The count taken beforehand is a baseline, so the check needs exactly one new launch
        // whatever was recorded earlier.
        int before = content().getLaunches().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.run(3000);
        List<JsonObject> launches = content().getLaunches();
        assertEquals(before + 1, launches.size());
        JsonObject launch = launches.get(launches.size() - 1);
        assertEquals(ExTools.getDeviceId(app), launch.get("devid").getAsString());
        assertEquals(PushAgent.getInstance(app).getRegistrationId(), launch.get("devtoken").getAsString());
        assertTrue(launch.toString(), launch.get("gps").getAsString().startsWith("31.2345:104.5678"));

        // the app is in the background when the message is opened
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow ActivityManager is given a single process entry for this package, with
        // background importance. Code that checks whether the app is in the foreground therefore
        // sees that it is not.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(info);
        shadowOf(am).setProcesses(processes);
        // Clearing the queue first means the next two reads are only the intents the push started.
        shadowOf((android.app.Application) app).clearNextStartedActivities();
        // A notification message of type content, naming article post 2003, is handed to the agent
        // as if it had arrived.
        PushAgent.getInstance(app).deliver(new UMessage("m1", UMessage.DISPLAY_TYPE_NOTIFICATION,
                "{\"msg_type\":\"content\",\"msg_data\":{\"post_id\":2003,\"type\":\"article\"}}"));
        // the latest started screen comes first: the post, then the older home screen behind it
        Intent post = next();
        assertEquals(ImageArticleModelActivity.class.getName(), post.getComponent().getClassName());
        // The second read must be the older home screen that sits behind the post.
        assertEquals(ExMainActivity.class.getName(), next().getComponent().getClassName());
        Activity article = AppDriver.start(post);
        AppDriver.run(3000);
        // The page's WebView is the first child of the teltezo_web_view container, not the
        // container itself.
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) article.findViewById(R.id.teltezo_web_view)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url != null && url.contains("2003"));

        // A custom-type message opens no screen; its body is shown as the latest toast.
        PushAgent.getInstance(app).deliver(new UMessage("m2", UMessage.DISPLAY_TYPE_CUSTOM, "今晚八点直播元旦晚会"));
        assertEquals("今晚八点直播元旦晚会", ShadowToast.getTextOfLatestToast());

        ExMainActivity home = Robolectric.buildActivity(ExMainActivity.class).setup().get();
        AppDriver.run(4000);
        // the carousel shows the top posts, the ticker the emergency notices
        String older = AppDriver.describe(home);
        // The whole description is the failure message, so a missing carousel title or notice
        // shows what was on screen instead.
        assertTrue(older, older.contains("#media_list_item_title \"归雁至省城高铁新增班次\"") && older.contains("\"寒潮蓝色预警\""));
        // the update check offers build 42 of the stand-in server's version record
        android.app.Dialog update = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no update dialog", update);
        assertTrue(((TextView) update.findViewById(R.id.nameEdit)).getText().toString().contains("新增电视节目回看"));
        // Cancel dismisses the update dialog so the later taps reach the home screen.
        update.findViewById(R.id.cancel).performClick();

        GridView grid = (GridView) home.findViewById(R.id.mGridView);
        // Clearing the queue before the loop lets each tile's next() read only that tile's intent.
        shadowOf(home.getApplication()).clearNextStartedActivities();
        String[][] expected = {
                {"电视直播", ExChannelActivity.class.getName()},
                {"爆料", BreakListActivity.class.getName()},
                {"宝宝在线", BabeParentMainActivity.class.getName()},
                {"企业单位", GroupModuleActivity.class.getName()},
                {"要闻", InfoModuleActivity.class.getName()},
        };
        for (String[] e : expected) {
            // The tile is located by title, not by a fixed index. With duplicate titles the last
            // one wins, and pos stays -1 when the title is absent.
            int pos = -1;
            for (int i = 0; i < grid.getCount(); i++) {
                if (((ExHomeItem) grid.getItemAtPosition(i)).getTitle().equals(e[0])) {
                    pos = i;
                }
            }
            assertTrue(e[0], pos >= 0);
            // The tile's position is passed as both the position and the id of the click.
            grid.performItemClick(grid.getChildAt(pos), pos, pos);
            AppDriver.run(1500);
            Intent intent = next();
            assertNotNull(e[0], intent);
            // The tile title is the failure message, so a wrong target names the tile.
            assertEquals(e[0], e[1], intent.getComponent().getClassName());
        }

        // The right-hand header button must open the user main screen.
        home.findViewById(R.id.rel_right).performClick();
        assertEquals(com.teltezo.gytv.activity.UserMainActivity.class.getName(), next().getComponent().getClassName());

        home.findViewById(R.id.teltezo_mm_search_box_btn).performClick();
        Intent intent = next();
        assertEquals(SearchModuleActivity.class.getName(), intent.getComponent().getClassName());
        // The search screen is built from the intent the search button started, then queried for
        // the keyword.
        Activity search = AppDriver.start(intent);
        ((TextView) search.findViewById(R.id.teltezo_mm_search_box_edit)).setText("归雁");
        search.findViewById(R.id.teltezo_mm_search_box_btn).performClick();
        AppDriver.run(4000);
        // the news page lists the posts of 要闻 that name the keyword; the tips page, such tips
        String result = AppDriver.describe(search);
        // The results must list both posts whose titles contain the keyword.
        assertTrue(result, result.contains("\"归雁新闻联播（广播版）\"") && result.contains("\"归雁市政务服务网\""));
        ((TextView) search.findViewById(R.id.teltezo_mm_search_box_edit)).setText("垃圾");
        // A second search with another keyword, then the 爆料 page is picked, so its list is what
        // the description shows.
        search.findViewById(R.id.teltezo_mm_search_box_btn).performClick();
        AppDriver.run(2000);
        AppDriver.click(search, "爆料");
        AppDriver.run(4000);
        result = AppDriver.describe(search);
        assertTrue(result, result.contains("\"柳巷街道垃圾未清运。\""));
    }

    /**
     * Returns the content part of the current server, where launch reports and favours are
     * recorded.
     */
    private static stubs.server.ContentServer content() {
        return stubs.server.Servers.current().getContent();
    }
}
