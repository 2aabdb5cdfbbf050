/*
 * Drives the app in Robolectric against the servers that AppDriver starts for the class, in a
 * fixed order because later steps use earlier state. The installed PackageInfo is changed in
 * place, so the version code set before each MainActivity setup decides whether the home screen
 * offers an update, and version 1 stays in force for the settings check. The settings screen,
 * reached from the user screen, is then reused for each step. Feedback is checked through the
 * feedback list of Servers.current(), counted before and after each submit.
 */
package com.teltezo.gytv;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.teltezo.activity.WebViewActivity;
import com.teltezo.comm.util.KStorage;
import com.teltezo.gytv.activity.IdeaReturnActivity;
import com.teltezo.gytv.activity.SettingActivity;
import com.teltezo.gytv.activity.UserLoginActivity;
import com.teltezo.gytv.activity.UserMainActivity;
import com.teltezo.gytv.module.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubs.server.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen offers a newer version (and not the installed one) and downloads it;
 * settings check for updates, open About, clear the cache and send feedback (an empty message
 * refused, a login asked for first).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @BeforeClass
    public static void servers() {
        // Runs once before the class's single test, so every screen the test builds can reach the
        // servers from its first setup.
        AppDriver.startServers();
    }

    @Test
    public void settingsAndUpdates() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This is the PackageInfo the shadow PackageManager keeps and hands out, so setting
        // versionCode on it changes the installed version the app reads, with no reinstall.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());

        // the installed build is the server's (42): the home screen offers nothing
        installed.versionCode = 42;
        // A fresh MainActivity is built after each versionCode change, so it reads the value set
        // just above.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.run(3000);
        // getLatestDialog covers every dialog shown so far in this test, so null here also means
        // the dialog found later can only come from the second home screen.
        assertNull(ShadowDialog.getLatestDialog());

        // build 1 installed: the home screen offers 42 and downloads it on OK
        installed.versionCode = 1;
        Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.run(3000);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        assertTrue(((TextView) offer.findViewById(R.id.teltezo_layout_version_info)).getText().toString().contains("新增电视节目回看"));
        offer.findViewById(R.id.teltezo_layout_version_ok).performClick();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow counts each enqueued request, so 1 means the OK tap started exactly one
        // download and nothing was enqueued when the build was 42.
        assertEquals(1, shadowOf(dm).getRequestCount());
        // A Query with no filter returns every enqueued download, and moveToFirst succeeding shows
        // there is a row to read the URI from.
        android.database.Cursor download = dm.query(new DownloadManager.Query());
        assertTrue(download.moveToFirst());
        assertEquals("http://gytv.example/upload/app/gytv-4.2.apk",
                download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));

        // settings: check for updates against the running build
        Activity user = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        user.findViewById(R.id.rel_setting).performClick();
        // The settings screen is the activity that the click on rel_setting started, taken from
        // the driver rather than built here.
        Activity settings = AppDriver.next(5000);
        settings.findViewById(R.id.linearCheck).performClick();
        AppDriver.run(2000);
        // The running build is still version code 1 from the step above, below the server's 42, so
        // the check reports a new version.
        assertEquals("有新版本", ((TextView) settings.findViewById(R.id.version_toast)).getText().toString());

        // about opens the server's page
        settings.findViewById(R.id.linearAbout).performClick();
        AppDriver.run(2000);
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // activities started after it.
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("http://gytv.example/h5/about.html", about.getStringExtra("_data"));

        // clear the cache: the app's cache folder goes
        File cached = new File(KStorage.getAndroidDataPath() + app.getPackageName() + "/cache/page.tmp");
        cached.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so this also fails when a
        // previous run left the file behind.
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.linearClear).performClick();
        AppDriver.run(2000);
        assertFalse(cached.exists());
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());

        // feedback asks for a login first
        settings.findViewById(R.id.linearReturn).performClick();
        // With no one logged in, the feedback click starts the login screen instead, and this pops
        // that intent.
        assertEquals(UserLoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        AppDriver.login("13800000001", "123456");
        // The same click, now after login, opens the feedback screen, which next hands back.
        settings.findViewById(R.id.linearReturn).performClick();
        Activity idea = AppDriver.next(5000);
        assertTrue(idea instanceof IdeaReturnActivity);

        // an empty message is refused and nothing is sent
        int before = Servers.current().getContent().getFeedback().size();
        ((EditText) idea.findViewById(R.id.idea)).setText("   ");
        idea.findViewById(R.id.commit).performClick();
        AppDriver.run(1000);
        assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
        List<JsonObject> sent = Servers.current().getContent().getFeedback();
        assertEquals(before, sent.size());

        ((EditText) idea.findViewById(R.id.idea)).setText("希望增加夜间模式");
        ((EditText) idea.findViewById(R.id.email)).setText("xiaoming@example.com");
        idea.findViewById(R.id.commit).performClick();
        AppDriver.run(2000);
        sent = Servers.current().getContent().getFeedback();
        assertEquals(before + 1, sent.size());
        // The new entry sits at index before because the list grew by one at its end.
        assertTrue(sent.get(before).toString().contains("希望增加夜间模式"));
        assertTrue(sent.get(before).toString().contains("xiaoming@example.com"));
        // A successful submit closes the feedback screen.
        assertTrue(idea.isFinishing());
    }
}
