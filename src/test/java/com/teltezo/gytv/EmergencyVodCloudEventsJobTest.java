/*
 * Walks the home screen's bottom tabs and checks three features. The video tab's 点播 page opens the
 * emergency column. The cloud TV tab opens a column and then one of its posts. The events tab's
 * web page carries the current area code. Helpers find a fragment by class in a given manager, a
 * view by class in a tree, and the first real item row of a list. The next started screen is read
 * from the application's shadow, so starts from any activity land in one queue. For that reason
 * the test clears the queue before a tap whose start it checks.
 */
package com.teltezo.gytv;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.teltezo.gytv.activity.ImageArticleModelActivity;
import com.teltezo.gytv.activity.InformationModelActivity;
import com.teltezo.gytv.activity.UserLoginActivity;
import com.teltezo.gytv.activityex.VideoDetalActivity;
import com.teltezo.gytv.module.CampaignModuleFragment;
import com.teltezo.gytv.module.CloudTVModelFragment;
import com.teltezo.gytv.module.EmergencyTabActivity;
import com.teltezo.gytv.module.MainActivity;
import com.teltezo.gytv.module.TabPagerFragment;
import com.teltezo.gytv.module.VodFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the home screen: 广视 → 点播 opens the emergency column (tabs, banner, posts, ticker, report
 * button); 云电视 lists the cloud TV columns and opens their posts; 活动 loads its H5 page with the
 * area code.
 */
@RunWith(RobolectricTestRunner.class)
public class EmergencyVodCloudEventsJobTest {

    /**
     * Started once for the class: the home screen, every column and the pages all load from these
     * servers.
     */
    @BeforeClass
    public static void servers() {
        AppDriver.startServers();
    }

    /**
     * Builds and sets up the home screen, then runs the app so its first loads finish.
     */
    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.run(1500);
        return main;
    }

    /**
     * The tab views are children of the tab layout's first child, counted from 0. The test uses 1
     * for video, 3 for cloud TV and 2 for events.
     */
    private static void bottomTab(MainActivity main, int position) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tv_main_tab_layout)).getChildAt(0);
        tabs.getChildAt(position).performClick();
        AppDriver.run(2500);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), cls);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The first row of a list that holds an item (the lists put headers and top views first). */
    private static int firstItem(ListView list) {
        // The returned position counts header rows too. It works with getChildAt only while the
        // list is shown from its top row.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof com.teltezo.gytv.entry.MediaItem) {
                return i;
            }
        }
        // Also thrown when the list has rows but none of them holds a MediaItem.
        throw new AssertionError("the list is empty");
    }

    private static Intent nextIntent(Activity from) {
        // Reads from the application, not the activity, so starts made by any screen are seen
        // here. A leftover start would come back before the one just made.
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return intent;
    }

    @Test
    public void vodCloudTvAndEventsFromHome() {
        MainActivity main = home();
        bottomTab(main, 1);
        TabPagerFragment video = fragment(main.getSupportFragmentManager(), TabPagerFragment.class);
        ((ViewPager) video.getView().findViewById(R.id.teltezo_tab_pager_view_pager)).setCurrentItem(1);
        AppDriver.run(3000);
        // VodFragment lives inside the pager fragment, so it is found through that fragment's
        // child manager.
        VodFragment vod = fragment(video.getChildFragmentManager(), VodFragment.class);
        AppDriver.describe(main);
        GridView grid = find(vod.getView(), GridView.class);
        assertEquals(4, grid.getCount());
        // Clears earlier starts so nextIntent returns the one caused by the grid click.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        // Cell 3 is the last of the four cells, the one whose column is the emergency screen.
        grid.getChildAt(3).findViewById(R.id.tv_vod_list_item_data_logo).performClick();
        AppDriver.run(500);
        Intent intent = nextIntent(main);
        assertEquals(EmergencyTabActivity.class.getName(), intent.getComponent().getClassName());
        // The column id travels in the "id" extra and must be 134.
        assertEquals(134, intent.getIntExtra("id", 0));

        Activity emergency = AppDriver.start(intent);
        AppDriver.run(4000);
        String screen = AppDriver.describe(emergency);
        assertTrue(screen, screen.contains("\"全部\""));
        assertTrue(screen, screen.contains("\"地灾\""));
        assertTrue(screen, screen.contains("归雁湖水位预警"));
        RecyclerView list = find(emergency.findViewById(R.id.teltezo_tab_pager_view_pager), RecyclerView.class);
        // Brings the second row into view so its text can be described and its view holder can be
        // found and clicked.
        list.scrollToPosition(1);
        screen = AppDriver.describe(emergency);
        assertTrue(screen, screen.contains("望川区山体滑坡预警"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppDriver.run(500);
        assertEquals(ImageArticleModelActivity.class.getName(), nextIntent(emergency).getComponent().getClassName());

        // Drops starts left over from the row tap, so the next check sees only what the report
        // button started.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        emergency.findViewById(R.id.tv_emergency_create).performClick();
        AppDriver.run(2000);
        // With no login, the report button sends the user to the login screen.
        assertEquals(UserLoginActivity.class.getName(), nextIntent(emergency).getComponent().getClassName());

        bottomTab(main, 3);
        CloudTVModelFragment cloud = fragment(main.getSupportFragmentManager(), CloudTVModelFragment.class);
        AppDriver.describe(main);
        ListView columns = (ListView) cloud.getView().findViewById(R.id.media_topline_list_level1);
        int first = firstItem(columns);
        shadowOf(main.getApplication()).clearNextStartedActivities();
        // The child index equals the position only because the list shows from its first row.
        columns.performItemClick(columns.getChildAt(first), first, 0);
        intent = nextIntent(main);
        assertEquals(InformationModelActivity.class.getName(), intent.getComponent().getClassName());
        // The opened screen gets the column's name in the "name" extra.
        assertEquals("新闻回看", intent.getStringExtra("name"));

        Activity info = AppDriver.start(intent);
        AppDriver.run(4000);
        screen = AppDriver.describe(info);
        assertTrue(screen, screen.contains("归雁新闻 12月13日"));
        ListView posts = (ListView) info.findViewById(R.id.media_list_new);
        int row = firstItem(posts);
        // The first post row of the column list must open the video detail screen.
        posts.performItemClick(posts.getChildAt(row), row, 0);
        AppDriver.run(500);
        assertEquals(VideoDetalActivity.class.getName(), nextIntent(info).getComponent().getClassName());

        bottomTab(main, 2);
        CampaignModuleFragment events = fragment(main.getSupportFragmentManager(), CampaignModuleFragment.class);
        WebView web = find(events.getView(), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        // The events page URL is the huodong page of the H5 site.
        assertTrue(url, url.startsWith("http://gytv.example/newui2/gy.html#/huodong"));
        // The URL must end with a slash and the current area's code, taken from the application's
        // current area.
        assertTrue(url, url.endsWith("/" + ExAPPlication.getApplication().getCurArea().getArea_code()));
    }
}
