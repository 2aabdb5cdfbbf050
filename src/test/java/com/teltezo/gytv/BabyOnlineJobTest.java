/*
 * Runs one long parent journey through the baby-online screens under Robolectric, against the
 * servers AppDriver starts, and checks both what the screens show and what the servers received.
 * The steps share one home screen, the static Util.UserInfo login state and the server's content,
 * so their order matters. Activation must succeed before the panels open their screens, the child
 * is switched before the panels are opened, and the moment collected in the moments panel is the
 * one the collections screen must list at the end. Helpers find rows by their text, follow the
 * screens the app starts through AppDriver, and read private fields of Glide and Vitamio objects
 * by reflection.
 */
package com.teltezo.gytv;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.peltatix.babyonline.R;
import com.peltatix.babyonline.activity.ActiviceDetailsActivity;
import com.peltatix.babyonline.activity.BabeParentMainActivity;
import com.peltatix.babyonline.activity.CameraControlDetailActivity;
import com.peltatix.babyonline.activity.CameraListActivity;
import com.peltatix.babyonline.activity.ChatActivity;
import com.peltatix.babyonline.activity.CollectionActivity;
import com.peltatix.babyonline.activity.EducationActivity;
import com.peltatix.babyonline.activity.EducationMoreActivity;
import com.peltatix.babyonline.activity.FoodOrderActivity;
import com.peltatix.babyonline.activity.HomeContactActivity;
import com.peltatix.babyonline.activity.KindergartenDynamicActivity;
import com.peltatix.babyonline.activity.LoginActivity;
import com.peltatix.babyonline.activity.UserInfoActivity;
import com.peltatix.babyonline.activity.VideoActivity;
import com.peltatix.babyonline.activity.WebViewActivity;
import com.peltatix.babyonline.activity.WonderfulMomentActivity;
import com.peltatix.babyonline.activity.WonderfulReviewActivity;
import com.peltatix.babyonline.activity.WonderfulReviewDetailsActivity;
import com.peltatix.babyonline.utils.Util;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import stubs.server.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Baby online: a parent activates the phone, switches child, opens each panel of the
 * home, comments on a camera, writes to a teacher and finds a collected moment in the collections.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyOnlineJobTest {

    @BeforeClass
    public static void servers() {
        // Runs once before the test; every screen below loads its data from these servers.
        AppDriver.startServers();
    }

    @Test
    public void parentUsesEveryPanel() throws Exception {
        // Clears the static login and the stored preferences so that the run starts unactivated,
        // which the first panel tap relies on.
        Util.clearLogin();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("baby_login_info", Context.MODE_PRIVATE).edit().clear().commit();
        // Fixes the device id the app can read, so every run presents the same device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60301");
        // The module grid's "app" entry: ExURLJump.detachedModelType -> BabeParentMainActivity.start
        Activity home = AppDriver.start(new Intent(app, BabeParentMainActivity.class));
        AppDriver.run(1500);
        assertEquals("宝宝视频", panelName(home, R.id.panel1));
        assertEquals("育儿教育", panelName(home, R.id.panel6));

        // Not activated yet: a panel asks for activation first.
        home.findViewById(R.id.panel2).performClick();
        // The prompt is the latest dialog shown, and its positive button leads to the login
        // screen.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity login = AppDriver.next(3000);
        assertTrue(login instanceof LoginActivity);

        // A phone already bound to another device is refused, and activation starts again.
        ((EditText) login.findViewById(R.id.et_phone)).setText("13900000003");
        login.findViewById(R.id.btn_login).performClick();
        // The screen started after the refused login is consumed and dropped; the refusal is then
        // read from the latest dialog.
        AppDriver.next(3000);
        AppDriver.run(2000);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) refused.findViewById(android.R.id.message)).getText().toString().startsWith("该手机号已在其他手机使用"));
        // After a refusal the user id stays empty and no phone is stored.
        assertEquals("", Util.UserInfo.user_id);
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        login = AppDriver.next(3000);
        assertTrue(login instanceof LoginActivity);
        assertEquals("", app.getSharedPreferences("baby_login_info", Context.MODE_PRIVATE).getString("phone", ""));

        ((EditText) login.findViewById(R.id.et_phone)).setText("13900000001");
        login.findViewById(R.id.btn_login).performClick();
        home = AppDriver.next(3000);
        assertTrue(home instanceof BabeParentMainActivity);
        AppDriver.run(2000);
        // The screen's description is the failure message, so a missing toast shows what was on
        // screen instead.
        assertEquals(describe(home), "登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("301", Util.UserInfo.user_id);
        assertEquals("王小宝", text(home, R.id.tv_baby_name));

        // The second child: name, id and its status.
        ((ViewPager) home.findViewById(R.id.mChildSelect)).setCurrentItem(1);
        AppDriver.run(1000);
        assertEquals("王小贝", text(home, R.id.tv_baby_name));
        assertEquals("502", Util.UserInfo.student_id);
        // Checks the image address that Glide was given, read through glideModel, not the pixels.
        assertEquals("http://app.example/baby/Uploads/student/502.jpg", glideModel(home.findViewById(R.id.headImageShow)));

        // Cameras: the open camera plays its stream; a comment is sent.
        Activity cameras = panel(home, R.id.panel1, CameraListActivity.class);
        AdapterView<?> grid = (AdapterView<?>) cameras.findViewById(R.id.mGridView);
        int open = itemWith(grid, "幼儿园大门");
        String url = "http://media.example/baby/live/gate.m3u8";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Passes the position as the item id too, and no row view.
        grid.performItemClick(null, open, open);
        // The camera screen is built by hand, not through AppDriver.next, to keep its controller
        // for the pause, stop and destroy below.
        ActivityController<CameraControlDetailActivity> shown = Robolectric.buildActivity(CameraControlDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Activity camera = shown.get();
        assertEquals(url, camera.getIntent().getStringExtra("co_url"));
        AppDriver.run(1500);
        MediaPlayer player = player(camera);
        // The player reports that buffering has ended, after which it must be playing.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertTrue(player.isPlaying());
        ((EditText) camera.findViewById(R.id.et_send_message)).setText("宝宝今天开心吗");
        camera.findViewById(R.id.btn_send).performClick();
        AppDriver.run(1500);
        assertTrue(describe(camera).contains("宝宝今天开心吗"));
        // The comment must have reached the server as well as the screen.
        assertEquals("宝宝今天开心吗", last(Servers.current().getBaby().getComments()).get("content").getAsString());
        // Leaving the camera stops its stream.
        shown.pause().stop().destroy();
        // After destroy the player must have reached END, the state of a released player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        cameras.finish();

        // Kindergarten news and an activity's details.
        Activity news = panel(home, R.id.panel2, KindergartenDynamicActivity.class);
        // The news list is inside a fragment's view, so it is looked up there and not on the
        // activity.
        AdapterView<?> newsList = (AdapterView<?>) fragmentView(news).findViewById(R.id.list);
        Activity detail = clickItem(news, newsList, itemWith(newsList, "元旦亲子运动会"), ActiviceDetailsActivity.class);
        AppDriver.run(1000);
        assertTrue(describe(detail).contains("12月30日上午在操场举行"));
        detail.findViewById(R.id.btn_review).performClick();
        Activity review = AppDriver.next(3000);
        assertTrue(review instanceof WonderfulReviewActivity);
        AppDriver.run(1500);
        assertTrue(describe(review).contains("运动会彩排"));
        review.finish();
        detail.finish();
        news.finish();

        // Wonderful moments: like and collect a picture post.
        Activity moments = panel(home, R.id.panel3, WonderfulMomentActivity.class);
        // The row is laid out as shown, so its own like and collect buttons can be tapped.
        View row = rowWith(moments, "小二班午餐时间。");
        row.findViewById(R.id.click_like).performClick();
        row.findViewById(R.id.doCollect).performClick();
        AppDriver.run(1500);
        // Another post collected and collected no more; its comments; its pictures.
        rowWith(moments, "画雪人").findViewById(R.id.doCollect).performClick();
        AppDriver.run(1000);
        rowWith(moments, "画雪人").findViewById(R.id.doCollect).performClick();
        AppDriver.run(1000);
        rowWith(moments, "画雪人").findViewById(R.id.click_feelback).performClick();
        Activity feelBack = AppDriver.next(3000);
        AppDriver.run(1500);
        assertTrue(describe(feelBack).contains("真可爱"));
        feelBack.finish();
        // A row's parent is the moments ListView itself, which clickItem needs.
        ListView momentList = (ListView) rowWith(moments, "画雪人").getParent();
        Activity pictures = clickItem(moments, momentList, itemWith(momentList, "画雪人"), WonderfulReviewDetailsActivity.class);
        assertEquals(2, pictures.getIntent().getStringArrayExtra("imageUrl").length);
        pictures.finish();
        // The video tab: a video post plays.
        ((ViewGroup) moments.findViewById(R.id.tab_wonderful)).getChildAt(2).performClick();
        AppDriver.run(1000);
        ListView videos = (ListView) rowWith(moments, "晨练时间。").getParent();
        Activity video = clickItem(moments, videos, itemWith(videos, "晨练时间。"), VideoActivity.class);
        VideoView videoView = (VideoView) video.findViewById(R.id.mVideoView);
        assertEquals("http://media.example/baby/Uploads/moment/1102.mp4", shadowOf(videoView).getVideoURIString());
        // Calls the prepared callback by hand, since nothing prepares the video here.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertTrue(videoView.isPlaying());
        video.finish();
        moments.finish();

        // The food menu of the week, kept when the phone is turned.
        ActivityController<? extends Activity> food = panelScreen(home, R.id.panel4, FoodOrderActivity.class);
        AppDriver.click(food.get(), "周一");
        AppDriver.run(500);
        assertTrue(describe(food.get()).contains("牛奶、鸡蛋"));
        // Recreates the screen as a turned phone does; the menu text must still be shown
        // afterwards.
        food.recreate();
        AppDriver.run(1500);
        assertTrue(describe(food.get()).contains("牛奶、鸡蛋"));
        food.get().finish();

        // Home contact: a message to the teacher, and the teacher's card.
        Activity contact = panel(home, R.id.panel5, HomeContactActivity.class);
        AdapterView<?> teachers = (AdapterView<?>) contact.findViewById(R.id.mGridView);
        Activity chat = clickItem(contact, teachers, itemWith(teachers, "刘老师"), ChatActivity.class);
        AppDriver.run(1000);
        ((EditText) chat.findViewById(R.id.et_send_message)).setText("刘老师好，小贝今天接得晚一些");
        chat.findViewById(R.id.btn_send).performClick();
        AppDriver.run(2000);
        assertTrue(describe(chat).contains("刘老师好，小贝今天接得晚一些"));
        JsonObject sent = last(Servers.current().getBaby().getMessages());
        // The message must go to the teacher chosen by name, id 702.
        assertEquals("702", sent.get("te_id").getAsString());
        // Opens the teacher's card through the chat's options menu item.
        shadowOf(chat).clickMenuItem(R.id.menu_user_info);
        Activity teacher = AppDriver.next(3000);
        assertTrue(teacher instanceof UserInfoActivity);
        AppDriver.run(1000);
        assertEquals("13700000002", text(teacher, R.id.tv_phone));
        teacher.finish();
        chat.finish();
        contact.finish();

        // Education: more resources, one opened in the web view.
        Activity education = panel(home, R.id.panel6, EducationActivity.class);
        // a tap on the list's header, off its own controls, opens nothing
        ListView educationList = (ListView) education.findViewById(R.id.list);
        // Position 0 is the list's header row here; a tap on it must start no screen.
        educationList.performItemClick(educationList.getAdapter().getView(0, null, educationList), 0, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        education.findViewById(R.id.to_more).performClick();
        Activity more = AppDriver.next(3000);
        assertTrue(more instanceof EducationMoreActivity);
        AppDriver.run(1500);
        AdapterView<?> resources = (AdapterView<?>) more.findViewById(R.id.list);
        Activity web = clickItem(more, resources, itemWith(resources, "小兔子乖乖"), WebViewActivity.class);
        // EducationMoreActivity puts the tapped resource's rid into the URL; the resource chosen
        // here has rid 2.
        assertTrue(web.getIntent().getStringExtra("url").contains("rid=2"));
        web.finish();
        more.finish();
        education.finish();

        // The drawer: the children, the parent's profile, a family member added and then listed.
        assertTrue(describe(drawer(home, R.id.to_baby)).contains("王小贝"));
        assertEquals("王芳", text(drawer(home, R.id.btn_setting), R.id.et_name));
        Activity add = drawer(home, R.id.btn_add);
        ((EditText) add.findViewById(R.id.et_name)).setText("王外婆");
        ((EditText) add.findViewById(R.id.et_relation)).setText("外婆");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900000009");
        add.findViewById(R.id.btn_save).performClick();
        AppDriver.run(1500);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        String family = describe(drawer(home, R.id.to_famliy_member));
        // The description is the failure message, showing the listed members if either is missing.
        assertTrue(family, family.contains("王强") && family.contains("王外婆"));

        // The drawer's collections list the collected moment, also when the phone is turned.
        home.findViewById(R.id.to_collection).performClick();
        // nextScreen, not next, keeps the controller so the screen can be recreated below.
        ActivityController<? extends Activity> collectionScreen = AppDriver.nextScreen(3000);
        Activity collections = collectionScreen.get();
        assertTrue(collections instanceof CollectionActivity);
        AppDriver.run(1500);
        ((ViewGroup) collections.findViewById(R.id.tab_collection)).getChildAt(2).performClick();
        AppDriver.run(1500);
        String collected = describe(collections);
        assertTrue(collected.contains("小二班午餐时间。"));
        assertTrue(!collected.contains("画雪人"));
        // After a recreate the same collection must still be shown.
        collectionScreen.recreate();
        AppDriver.run(1500);
        collected = describe(collectionScreen.get());
        assertTrue(collected, collected.contains("小二班午餐时间。"));
        assertTrue(!collected.contains("画雪人"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Taps a drawer entry, waits up to 3 s for the screen it starts and 1.5 s more for its data.
     */
    private static Activity drawer(Activity home, int id) {
        home.findViewById(id).performClick();
        Activity a = AppDriver.next(3000);
        assertNotNull(a);
        AppDriver.run(1500);
        return a;
    }

    private static String panelName(Activity a, int id) {
        // The panel's label is its second child.
        return ((TextView) ((ViewGroup) a.findViewById(id)).getChildAt(1)).getText().toString();
    }

    private static String describe(Activity a) {
        return AppDriver.describe(a);
    }

    private static JsonObject last(java.util.List<JsonObject> list) {
        // Last element sent to the server; an empty list throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    /** Taps a home panel and waits for its screen's data. */
    private static Activity panel(Activity home, int id, Class<? extends Activity> screen) {
        return panelScreen(home, id, screen).get();
    }

    /**
     * Like panel, but keeps the controller; the screen's class must match exactly, so a subclass
     * fails.
     */
    private static ActivityController<? extends Activity> panelScreen(Activity home, int id, Class<? extends Activity> screen) {
        home.findViewById(id).performClick();
        ActivityController<? extends Activity> a = AppDriver.nextScreen(3000);
        assertNotNull(a);
        assertEquals(screen, a.get().getClass());
        AppDriver.run(1500);
        return a;
    }

    private static int itemWith(AdapterView<?> list, String text) {
        // Each row is built fresh with no recycled view, so rows off screen are searched too; no
        // match throws an AssertionError naming the text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowText(list.getAdapter().getView(i, null, (ViewGroup) list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    private static String rowText(View v) {
        // Depth first, each TextView's text followed by '|'; a row with labels "A" and "B" gives
        // "A|B|", and contains looks inside that.
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(rowText(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static Activity clickItem(Activity from, AdapterView<?> list, int position, Class<? extends Activity> screen) {
        // A freshly built row is passed as the clicked view, with the adapter's id for that
        // position.
        View row = list.getAdapter().getView(position, null, (ViewGroup) list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        Activity a = AppDriver.next(3000);
        assertNotNull(a);
        assertEquals(screen, a.getClass());
        return a;
    }

    /** The row of the shown moments list holding a text, laid out as the list shows it. */
    private static View rowWith(Activity a, String text) {
        // Called only to measure and lay out the screen, so that the list has row views to
        // collect; its result is dropped.
        describe(a);
        View root = a.getWindow().getDecorView();
        java.util.List<View> rows = new java.util.ArrayList<View>();
        collectRows(root, rows);
        for (View r : rows) {
            if (rowText(r).contains(text)) {
                return r;
            }
        }
        throw new AssertionError("no row with " + text + "\n" + describe(a));
    }

    private static void collectRows(View v, java.util.List<View> out) {
        // Every view whose direct parent is a ListView counts as a row, in tree order, so the
        // first match in the first list wins.
        if (v.getParent() instanceof android.widget.ListView) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectRows(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static View fragmentView(Activity a) {
        // The first fragment with a created view; a screen with none fails with its description.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no fragment shown\n" + describe(a));
    }

    /** The address Glide shows in an image view. */
    private static Object glideModel(View view) throws Exception {
        // The tag must be the Glide request; getDeclaredField looks only at the request's own
        // class, not its superclasses.
        Object request = view.getTag();
        Field f = request.getClass().getDeclaredField("model");
        f.setAccessible(true);
        return f.get(request);
    }

    /** The Android player behind the camera screen's video view. */
    private static MediaPlayer player(Activity camera) throws Exception {
        // The view id is resolved by name at run time, and the player is read from the private
        // mPlayer field of Vitamio's VideoView.
        View view = camera.findViewById(camera.getResources().getIdentifier("mp_videoview", "id", camera.getPackageName()));
        Field f = io.vov.vitamio.widget.VideoView.class.getDeclaredField("mPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(view);
    }
}
