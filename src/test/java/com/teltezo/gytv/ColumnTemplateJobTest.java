package com.teltezo.gytv;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.teltezo.gytv.activityex.ExURLJump;
import com.teltezo.gytv.activity.CloudTVModelActivity;
import com.teltezo.gytv.module.ColumnInfoModuleActivity;
import com.teltezo.gytv.module.ColumnModuleActivity;
import com.teltezo.gytv.module.EmergencyTabActivity;
import com.teltezo.gytv.module.InfoGroupModuleActivity;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.gytv.module.InfoModuleActivity;
import com.teltezo.gytv.module.MainActivity;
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
        AppDriver.startServers();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.run(3000);
        AppDriver.click(home, "广视");
        AppDriver.run(2000);
        AppDriver.click(home, "点播");
        AppDriver.run(3000);

        opens(home, 0, ColumnModuleActivity.class, 131);
        shows(opens(home, 1, InfoModuleActivity.class, 132), "\"音乐早班车 回听\"");
        opens(home, 2, WebGroupModuleActivity.class, 133);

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
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("参数错误！", ShadowToast.getTextOfLatestToast());
    }

    private static void shows(String screen, String text) {
        assertTrue(text + " missing in\n" + screen, screen.contains(text));
    }

    /** Taps the column in the list; checks the screen it opens and returns what it shows. */
    private static String opens(Activity home, Activity list, String name, Class<? extends Activity> screen, int columnId) {
        AppDriver.click(list, name);
        AppDriver.run(1000);
        Intent intent = shadowOf(list).getNextStartedActivity();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the home screen, also started, takes the same column event (one queue for the app)
        }
        return shown(intent, screen, columnId);
    }

    /** Taps the grid's column at the position; checks the screen it opens and returns what it shows. */
    private static String opens(Activity home, int position, Class<? extends Activity> screen, int columnId) {
        GridView grid = (GridView) home.findViewById(R.id.tv_vod_list_item_data);
        assertNotNull(AppDriver.describe(home), grid);
        ((ViewGroup) grid.getChildAt(position)).findViewById(R.id.tv_vod_list_item_data_logo).performClick();
        AppDriver.run(1000);
        return shown(shadowOf(home).getNextStartedActivity(), screen, columnId);
    }

    private static String shown(Intent intent, Class<? extends Activity> screen, int columnId) {
        assertNotNull("column " + columnId + " opened nothing", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(columnId, intent.getIntExtra("column_id", 0));
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup();
        AppDriver.run(3000);
        String shown = AppDriver.describe(c.get());
        c.pause().stop().destroy();
        while (shadowOf(c.get()).getNextStartedActivity() != null) {
            // drops what the opened screen started
        }
        return shown;
    }
}
