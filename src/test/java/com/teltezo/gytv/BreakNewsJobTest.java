/*
 * Robolectric test of the whole tip flow against stub servers: it logs in, opens the create screen
 * from the tip list, checks that an empty tip is refused and that the refusal dialog is gone after
 * the screen is rebuilt, then sends a tip with a topic, text, a generated photo and a stubbed
 * place. The test runs the started intent service itself and polls the stub server until the tip
 * appears. It then checks the stored fields, the notification, the user's count, both lists and
 * the detail screen. The helpers all find the tip by matching the TEXT constant exactly.
 */
package com.teltezo.gytv;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.teltezo.comm.widget.KPopupDialog;
import com.teltezo.gytv.activity.BreakCreateActivity;
import com.teltezo.gytv.activity.BreakDetailActivity;
import com.teltezo.gytv.activity.BreakListActivity;
import com.teltezo.gytv.activity.BreakListMineActivity;
import com.teltezo.gytv.activity.UserLoginActivity;
import com.teltezo.gytv.activity.UserMainActivity;
import com.teltezo.gytv.entry.BreakItem;
import com.teltezo.gytv.entry.Images;
import com.teltezo.gytv.model.GytvIntentService;
import com.teltezo.newmediabaselibs.module.Init;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.server.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in user sends a tip with a photo and a place; it shows in the lists and its detail. */
@RunWith(RobolectricTestRunner.class)
public class BreakNewsJobTest {

    /**
     * The helpers match this exact content string to find the tip, and the test expects exactly
     * one server tip with it.
     */
    private static final String TEXT = "滨河的步道修好了，晚上散步的人很多";

    @BeforeClass
    public static void servers() {
        AppDriver.startServers();
        // The third comma-separated field is the place text later expected in the location view,
        // in the server's stored tip and on the detail screen.
        System.setProperty("stub.location", "31.23,104.56,归雁市利州区滨河步道,利州区");
    }

    private static File photo() throws Exception {
        // The file is tip.jpg in the app cache and is overwritten on each call; its absolute path
        // is returned as the gallery's pick result.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tip.jpg");
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    private static View popupView(int id) {
        // Only the most recently shown popup is searched, so call this right after the click that
        // opens the wanted popup; the test fails if no popup was shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        return popup.getContentView().findViewById(id);
    }

    /**
     * Scans every tip stored on the stub server and keeps those whose content equals the text; an
     * empty result drives the polling loop below.
     */
    private static List<JsonObject> tipsWith(String text) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject t : Servers.current().getContent().getTips()) {
            if (text.equals(t.get("content").getAsString())) out.add(t);
        }
        return out;
    }

    @Test
    public void sendATipWithAPhotoAndFindItInTheLists() throws Exception {
        Activity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class));
        ((EditText) login.findViewById(R.id.user_login_edit_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.user_login_edit_password)).setText("123456");
        login.findViewById(R.id.user_login_btn_login).performClick();
        AppDriver.run(3000);
        // The rest of the flow needs a logged-in user; this fails early if the login request did
        // not succeed.
        assertTrue(Init.get().isLogin());

        // The count is read before sending so the later check is relative and holds even if the
        // user already has tips.
        int mineBefore = myCount();
        Activity list = Robolectric.buildActivity(BreakListActivity.class).setup().get();
        AppDriver.run(2000);
        list.findViewById(R.id.teltezo_toolbar_right).performClick();
        // The controller is kept, not just the activity, so the create screen can be recreated
        // later.
        ActivityController<? extends Activity> screen = AppDriver.nextScreen(3000);
        BreakCreateActivity create = (BreakCreateActivity) screen.get();
        View send = create.findViewById(R.id.teltezo_toolbar_right);
        assertFalse(send.isEnabled());

        // a tip with neither text nor attachment is refused: back from the gallery with nothing
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the services the app started before
        }
        // the text field has the focus (Robolectric keeps the activity's focus apart)
        shadowOf(create).setCurrentFocus(create.findViewById(R.id.break_create_content));
        // The focus is set first because the attach popup is opened with the text field as the
        // current focus.
        create.findViewById(R.id.break_create_attach_image).performClick();
        popupView(R.id.break_create_attachex_pick).performClick();
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        // A cancelled pick with null data adds no attachment, yet the send button becomes enabled,
        // so the empty-tip check is left to the send click.
        shadowOf(create).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(send.isEnabled());
        send.performClick();
        AppDriver.run(500);
        assertEquals("您必须添加一个附件或输入爆料描述内容",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No started service means the tip was refused before any upload began.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // turned while the message shows, the screen is rebuilt without it
        screen.recreate();
        AppDriver.run(500);
        create = (BreakCreateActivity) screen.get();
        // The rebuilt screen must not restore the refusal dialog fragment.
        assertNull(create.getSupportFragmentManager().findFragmentByTag(KPopupDialog.FRAG_TAG));
        // The old reference belongs to the destroyed activity, so the send button is looked up
        // again on the recreated one.
        send = create.findViewById(R.id.teltezo_toolbar_right);

        // topic, text, a photo from the gallery, the place
        create.findViewById(R.id.break_create_attach_topic).performClick();
        ListView topics = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_district_listview);
        int first = 0;
        // Clicks the first topic; its name and id are kept to check the topic label and the
        // server's topic_id.
        topics.performItemClick(topics.getAdapter().getView(first, null, topics), first, topics.getAdapter().getItemId(first));
        String topicName = (String) topics.getAdapter().getItem(first);
        int topicId = (int) topics.getAdapter().getItemId(first);
        assertEquals("#" + topicName + "#", ((TextView) create.findViewById(R.id.break_create_topic)).getText().toString());
        ((EditText) create.findViewById(R.id.break_create_content)).setText(TEXT);
        create.findViewById(R.id.break_create_attach_image).performClick();
        popupView(R.id.break_create_attachex_pick).performClick();
        pick = shadowOf(create).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo().getAbsolutePath());
        // The picked paths go back under the "data" extra as a string list, here one path.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", picked));
        create.findViewById(R.id.show_location).performClick();
        AppDriver.run(1000);
        assertEquals("归雁市利州区滨河步道", ((TextView) create.findViewById(R.id.show_location)).getText().toString());
        send.performClick();

        // the service uploads the photo, then commits the tip, with progress in a notification
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GytvIntentService.CMD_BREAKNEWS, service.getAction());
        // Robolectric only records started services, so the test builds the service from the
        // recorded intent and runs its handler directly.
        Robolectric.buildIntentService(GytvIntentService.class, service).create().handleIntent();
        // Polls at most 50 times with 200 ms runs each (about 10 s), stopping as soon as the tip
        // reaches the server; the extra run follows before checking.
        for (int n = 0; n < 50 && tipsWith(TEXT).isEmpty(); n++) AppDriver.run(200);
        AppDriver.run(1000);
        List<JsonObject> sent = tipsWith(TEXT);
        assertEquals(1, sent.size());
        JsonObject tip = sent.get(0);
        assertEquals(topicId, tip.get("topic_id").getAsInt());
        assertEquals("归雁市利州区滨河步道", tip.get("place").getAsString());
        String photoUrl = tip.getAsJsonArray("media").get(0).getAsJsonObject().get("media_url").getAsString();
        // The thumbnail URL is kept to compare with the detail screen's photo grid.
        String photoThumb = tip.getAsJsonArray("media").get(0).getAsJsonObject().get("thumbnail").getAsString();
        assertTrue(photoUrl, photoUrl.startsWith("http://gytv.example/upload/"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only checks that some notification exists, not its progress or text.
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());

        // the tip is in the list, in the user's own list and count
        assertEquals(mineBefore + 1, myCount());
        // A fresh list activity is built so it loads again and includes the new tip.
        list = Robolectric.buildActivity(BreakListActivity.class).setup().get();
        AppDriver.run(2000);
        BreakItem inList = find((ListView) list.findViewById(R.id.break_list_listview));
        assertNotNull(inList);
        Activity mine = Robolectric.buildActivity(BreakListMineActivity.class).setup().get();
        AppDriver.run(2000);
        ListView mineList = (ListView) mine.findViewById(R.id.break_list_listview);
        assertNotNull(find(mineList));

        // its detail, opened from the list, shows the photo from the server
        ListView lv = (ListView) list.findViewById(R.id.break_list_listview);
        // The row is built from the adapter at the tip's index and its item view is clicked to
        // open the detail.
        View row = lv.getAdapter().getView(position(lv), null, lv);
        row.findViewById(R.id.break_list_item).performClick();
        Activity detail = AppDriver.next(3000);
        assertTrue(detail instanceof BreakDetailActivity);
        AppDriver.run(2000);
        assertEquals(TEXT, ((TextView) detail.findViewById(R.id.break_list_item_text)).getText().toString());
        assertEquals("归雁市利州区滨河步道", ((TextView) detail.findViewById(R.id.place)).getText().toString());
        GridView grid = (GridView) detail.findViewById(R.id.multi_photo_grid);
        assertEquals(1, grid.getAdapter().getCount());
        // The grid's single item is the server's media entry; its thumb_url must equal the stored
        // thumbnail.
        assertEquals(photoThumb, ((Images) grid.getAdapter().getItem(0)).thumb_url);
        ImageView shown = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.video_item_image1);
        // The image is set some time after the row is built, so the app runs before the drawable
        // is checked.
        AppDriver.run(2000);
        assertNotNull(shown.getDrawable());
    }

    private static int myCount() {
        // Each call builds a new user screen and parses its break_count text as an int;
        // non-numeric text throws NumberFormatException.
        Activity user = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        AppDriver.run(2000);
        return Integer.parseInt(((TextView) user.findViewById(R.id.break_count)).getText().toString());
    }

    private static int position(ListView lv) {
        // Returns the first adapter index holding a BreakItem whose content equals TEXT, skipping
        // other row types, or -1 when none matches.
        for (int n = 0; n < lv.getAdapter().getCount(); n++) {
            Object o = lv.getAdapter().getItem(n);
            if (o instanceof BreakItem && TEXT.equals(((BreakItem) o).content)) return n;
        }
        return -1;
    }

    private static BreakItem find(ListView lv) {
        // Same scan as position, but returns the matching item itself, or null when none matches.
        for (int n = 0; n < lv.getAdapter().getCount(); n++) {
            Object o = lv.getAdapter().getItem(n);
            if (o instanceof BreakItem && TEXT.equals(((BreakItem) o).content)) return (BreakItem) o;
        }
        return null;
    }
}
