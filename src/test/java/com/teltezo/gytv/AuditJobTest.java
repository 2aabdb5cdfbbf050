/*
 * Drives one audit through the screens: log in, read the pending count from the user screen, open
 * the pending list, pass the first document with a comment, then check that the count has dropped
 * by one. userScreenAs logs in and returns a newly built user screen. pending reads the count from
 * that screen. The test first checks an account that gets no audit entries, then an account that
 * does.
 */
package com.teltezo.gytv;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltezo.gytv.activity.FileAuditeDetailActivity;
import com.teltezo.gytv.activity.FileAuditeListActivity;
import com.teltezo.gytv.activity.UserLoginActivity;
import com.teltezo.gytv.activity.UserMainActivity;
import com.teltezo.newmediabaselibs.module.Init;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A staff user audits a pending document and the pending count goes down. */
@RunWith(RobolectricTestRunner.class)
public class AuditJobTest {

    /**
     * The servers are started once for the class, before any login, because the login, the pending
     * list and the commit all go to them.
     */
    @BeforeClass
    public static void servers() {
        AppDriver.startServers();
    }

    /**
     * Fills and submits the login form and asserts the login took. It then builds a new
     * UserMainActivity so the screen is set up after the login and shows that account's entries.
     */
    private static Activity userScreenAs(String acct, String pwd) {
        Activity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class));
        ((EditText) login.findViewById(R.id.user_login_edit_username)).setText(acct);
        ((EditText) login.findViewById(R.id.user_login_edit_password)).setText(pwd);
        login.findViewById(R.id.user_login_btn_login).performClick();
        // The login ends after the click, so the app is run before the login state is checked.
        AppDriver.run(3000);
        assertTrue(Init.get().isLogin());
        Activity user = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        // Runs again so the screen's own loading is done before callers read its views.
        AppDriver.run(3000);
        return user;
    }

    /**
     * Requires the audit entry to be visible, then parses the number before '个': "3个…" gives 3,
     * and text starting with 暂无 gives 0. Text of any other shape throws in indexOf/substring or
     * parseInt.
     */
    private static int pending(Activity user) {
        assertEquals(View.VISIBLE, user.findViewById(R.id.rel_file_audited).getVisibility());
        String text = ((TextView) user.findViewById(R.id.wait_audit)).getText().toString();
        return text.startsWith("暂无") ? 0 : Integer.parseInt(text.substring(0, text.indexOf('个')));
    }

    @Test
    public void editorAuditsADocument() {
        // a user without the right doesn't get the audit entries
        Activity user = userScreenAs("13800000001", "123456");
        // For an account without the audit right, both the audit entry and the audit-comment entry
        // are hidden.
        assertEquals(View.GONE, user.findViewById(R.id.rel_file_audited).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.tv_user_info_audit_comment).getVisibility());

        user = userScreenAs("editor", "editor2026");
        int before = pending(user);
        // At least one pending document is needed, or there is no row 0 to click below.
        assertTrue(before > 0);
        assertEquals(View.VISIBLE, user.findViewById(R.id.tv_user_info_audit_comment).getVisibility());

        user.findViewById(R.id.rel_file_audited).performClick();
        Activity list = AppDriver.next(3000);
        assertTrue(list instanceof FileAuditeListActivity);
        AppDriver.run(2000);
        ListView unaudited = (ListView) list.findViewById(R.id.unaudited_list);
        // The list must hold exactly as many rows as the count shown on the user screen.
        assertEquals(before, unaudited.getAdapter().getCount());
        unaudited.performItemClick(unaudited.getAdapter().getView(0, null, unaudited), 0, 0);

        Activity detail = AppDriver.next(3000);
        assertTrue(detail instanceof FileAuditeDetailActivity);
        AppDriver.run(2000);
        assertTrue(((TextView) detail.findViewById(R.id.file_title)).getText().length() > 0);
        // The pass choice and the comment are set before commit, because commit sends what the
        // form holds at that moment.
        detail.findViewById(R.id.pass).performClick();
        ((EditText) detail.findViewById(R.id.exit_content)).setText("画面清楚，同意播出");
        detail.findViewById(R.id.commit).performClick();
        AppDriver.run(2000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // On success the detail screen closes itself.
        assertTrue(detail.isFinishing());

        // A fresh user screen is built so the count is loaded again after the audit, and it must
        // be one lower.
        user = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        AppDriver.run(3000);
        assertEquals(before - 1, pending(user));
    }
}
