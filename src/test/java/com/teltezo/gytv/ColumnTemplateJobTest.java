package com.teltezo.gytv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;

import com.teltezo.gytv.activityex.ExURLJump;
import com.teltezo.gytv.activity.CloudTVModelActivity;
import com.teltezo.gytv.module.ColumnInfoModuleActivity;
import com.teltezo.gytv.module.ColumnModuleActivity;
import com.teltezo.gytv.module.EmergencyTabActivity;
import com.teltezo.gytv.module.GroupModuleActivity;
import com.teltezo.gytv.module.InfoGroupModuleActivity;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.gytv.module.InfoModuleActivity;
import com.teltezo.gytv.module.MainActivity;
import com.teltezo.gytv.module.MediaInfoOnlyModuleActivity;
import com.teltezo.gytv.module.WebGroupModuleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Columns by template: columns of the 点播 grid and of the all-columns list open the screen of their tpl_key with their content. */
@RunWith(RobolectricTestRunner.class)
public class ColumnTemplateJobTest {

    @Test
    public void columnsOpenTheScreenOfTheirTemplate() throws Exception {
        // Servers start inside the test. This class has no @BeforeClass.
        AppDriver.startServers();
        // The district field, 利州区, is the one whose weather column the page below must show.
        System.setProperty("stub.location", "31.2345,104.5678,归雁市利州区,利州区");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.run(3000);
        AppDriver.click(home, "广视");
        AppDriver.run(2000);
        AppDriver.click(home, "点播");
        AppDriver.run(3000);

        // 电视剧 lists its columns; its TV-list column shows that column's programmes
        Intent drama = tap(home, 0);
        assertEquals(ColumnModuleActivity.class.getName(), drama.getComponent().getClassName());
        // The id travels as the "column_id" extra. 0 is only the default for a missing extra.
        assertEquals(131, drama.getIntExtra("column_id", 0));
        Activity columns = Robolectric.buildActivity(ColumnModuleActivity.class, drama).setup().get();
        AppDriver.run(3000);
        // opens taps by visible name in the list and also drains the home screen's queue.
        shows(opens(home, columns, "剧场回看", MediaInfoOnlyModuleActivity.class, 1311), "\"石栈关传奇 花絮\"");
        shows(shown(tap(home, 1), InfoModuleActivity.class, 132), "\"音乐早班车 回听\"");
        // the weather page picks the column of the district the phone is in
        shows(shown(tap(home, 2), WebGroupModuleActivity.class, 133), "\"利州区天气\"");

        // the list of all columns (ColumnModuleActivity on the root column): each opens by its template
        Intent all = ExURLJump.getInstance().columnModelType(home, new Column(0, "", "全部栏目").setTpl_key("tpl_column_normal"));
        Activity list = Robolectric.buildActivity(ColumnModuleActivity.class, all).setup().get();
        AppDriver.run(3000);
        shows(opens(home, list, "栏目", InfoGroupModuleActivity.class, 12), "\"电视节目\"");
        shows(opens(home, list, "点播", CloudTVModelActivity.class, 13), "\"要闻\"");
        shows(opens(home, list, "企业", ColumnInfoModuleActivity.class, 14), "\"示范酒业\"");
        shows(opens(home, list, "应急", EmergencyTabActivity.class, 16), "防汛");
        // a column whose template the app lacks opens nothing and says so
        AppDriver.click(list, "直播间");
        AppDriver.run(1000);
        // A missing template starts no screen. A toast reports it instead.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("参数错误！", ShadowToast.getTextOfLatestToast());

        // a column group (a module of the home grid) shows its columns as tabs, each with its content
        Bundle module = new Bundle();
        // Each object in the content array becomes a tab. The first tab, 企业, is shown first.
        module.putString("content", "[{\"column_name\":\"企业\",\"column_code\":\"app_qiye\",\"column_id\":14},{\"column_name\":\"单位\",\"column_code\":\"app_danwei\",\"column_id\":15}]");
        ExURLJump.getInstance().detachedModelType("column_group", home, module);
        Activity group = AppDriver.next(3000);
        assertTrue(group instanceof GroupModuleActivity);
        AppDriver.run(3000);
        shows(AppDriver.describe(group), "\"示范酒业简介\"");
        AppDriver.click(group, "单位");
        AppDriver.run(3000);
        String shown = AppDriver.describe(group);
        // After the tap the toolbar title follows the chosen tab.
        shows(shown, "#teltezo_toolbar_title \"单位\"");
        shows(shown, "\"交警支队\"");
    }

    private static void shows(String screen, String text) {
        // On failure the whole screen dump is printed, to show what was there instead.
        assertTrue(text + " missing in\n" + screen, screen.contains(text));
    }

    /** Taps the column in the list; checks the screen it opens and returns what it shows. */
    private static String opens(Activity home, Activity list, String name, Class<? extends Activity> screen, int columnId) {
        AppDriver.click(list, name);
        AppDriver.run(1000);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Draining home keeps a later tap on home from reading this stale intent.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the home screen, also started, takes the same column event (one queue for the app)
        }
        return shown(intent, screen, columnId);
    }

    /** Taps the 点播 grid's column at the position and returns the screen it starts. */
    private static Intent tap(Activity home, int position) {
        // Only laid-out children exist in the grid, so the position must be on screen.
        GridView grid = (GridView) home.findViewById(R.id.tv_vod_list_item_data);
        assertNotNull(AppDriver.describe(home), grid);
        ((ViewGroup) grid.getChildAt(position)).findViewById(R.id.tv_vod_list_item_data_logo).performClick();
        AppDriver.run(1000);
        return shadowOf(home).getNextStartedActivity();
    }

    private static String shown(Intent intent, Class<? extends Activity> screen, int columnId) {
        assertNotNull("column " + columnId + " opened nothing", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(columnId, intent.getIntExtra("column_id", 0));
        // setup runs create, start and resume. The screen is destroyed after describing so it
        // stops before the next column opens.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup();
        AppDriver.run(3000);
        String shown = AppDriver.describe(c.get());
        c.pause().stop().destroy();
        // Drains what the opened screen started, so the next check reads only new intents.
        while (shadowOf(c.get()).getNextStartedActivity() != null) {
            // drops what the opened screen started
        }
        return shown;
    }
}
