/*
 * Runs one end-to-end account scenario under Robolectric against the stub servers, which are
 * started once for the class through AppDriver. Each step depends on state left by the one before,
 * both in the app (Init's login state and user) and on the server (the registered account, its
 * password moving from secret1 to secret2 to secret3, and its name), so the steps cannot be
 * reordered or split into separate tests without rebuilding that state. Screens are reached by
 * tapping views and then taking the next started activity from AppDriver.next, which runs the main
 * looper until one appears.
 */
package com.teltezo.gytv;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.teltezo.gytv.activity.ChangePwdActivity;
import com.teltezo.gytv.activity.EditUserInfoActivity;
import com.teltezo.gytv.activity.GetbackPasswordActivityDone;
import com.teltezo.gytv.activity.SettingActivity;
import com.teltezo.gytv.activity.UserLoginActivity;
import com.teltezo.gytv.activity.UserMainActivity;
import com.teltezo.gytv.activity.UserRegActivity;
import com.teltezo.gytv.activity.UserRegSendcodeActivity;
import com.teltezo.newmediabaselibs.module.Init;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Register with a phone code, log out, log in again, change the password and the profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    /**
     * One number serves as the registration phone, the login account and the key for reading sent
     * codes from the stub server.
     */
    private static final String PHONE = "13912345678";

    @BeforeClass
    public static void servers() {
        AppDriver.startServers();
    }

    /**
     * Casts to EditText, so the id must name an editable field on that screen.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Returns the same activity it was given so callers can keep using the login screen, for
     * example to tap forgetPassword later; the 3000 ms run lets the login response reach the main
     * looper.
     */
    private static Activity login(Activity loginScreen, String acct, String pwd) {
        type(loginScreen, R.id.user_login_edit_username, acct);
        type(loginScreen, R.id.user_login_edit_password, pwd);
        tap(loginScreen, R.id.user_login_btn_login);
        AppDriver.run(3000);
        return loginScreen;
    }

    @Test
    public void registerLogoutLoginChangePasswordAndProfile() {
        Activity user = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        tap(user, R.id.user_ava);
        Activity login = AppDriver.next(3000);
        assertTrue(login instanceof UserLoginActivity);

        // register: phone code, then account details
        tap(login, R.id.user_login_btn_reg);
        Activity sendcode = AppDriver.next(3000);
        assertTrue(sendcode instanceof UserRegSendcodeActivity);
        type(sendcode, R.id.phone, PHONE);
        tap(sendcode, R.id.sendRegCode);
        AppDriver.run(2000);
        // The code is read back from the stub server's record instead of from a text message.
        String code = Servers.current().getContent().getSentCode(PHONE);
        type(sendcode, R.id.vcode, code);
        tap(sendcode, R.id.nextStepReg);
        Activity reg = AppDriver.next(5000);
        assertTrue(reg instanceof UserRegActivity);
        assertEquals(PHONE, ((TextView) reg.findViewById(R.id.user_reg_edit_mobile)).getText().toString());
        type(reg, R.id.user_reg_edit_nickname, "新用户");
        type(reg, R.id.user_reg_edit_password, "secret1");
        type(reg, R.id.user_reg_edit_password_re, "secret1");
        tap(reg, R.id.user_reg_btn_reg);
        AppDriver.run(2000);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        login = AppDriver.next(3000);
        assertTrue(login instanceof UserLoginActivity);

        login(login, PHONE, "secret1");
        assertTrue(Init.get().isLogin());
        assertEquals("新用户", Init.get().getUser().getName());

        // log out from the settings
        Activity setting = AppDriver.start(new android.content.Intent(user, SettingActivity.class));
        tap(setting, R.id.logout);
        assertFalse(Init.get().isLogin());
        login = AppDriver.next(3000);
        assertTrue(login instanceof UserLoginActivity);

        // a wrong password is refused with the server's message
        login(login, PHONE, "wrong12");
        assertFalse(Init.get().isLogin());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        login(login, PHONE, "secret1");
        assertTrue(Init.get().isLogin());

        // change the password
        setting = AppDriver.start(new android.content.Intent(user, SettingActivity.class));
        tap(setting, R.id.linearModify);
        Activity chg = AppDriver.next(3000);
        assertTrue(chg instanceof ChangePwdActivity);
        type(chg, R.id.oldPwd, "secret1");
        type(chg, R.id.newPwd, "secret2");
        type(chg, R.id.surePwd, "secret2");
        tap(chg, R.id.user_passw_btn_commit);
        AppDriver.run(3000);
        // A successful password change ends on the login screen.
        assertTrue(AppDriver.next(3000) instanceof UserLoginActivity);

        // edit the profile; the user screen shows the new name
        tap(user, R.id.user_ava);
        Activity edit = AppDriver.next(3000);
        assertTrue(edit instanceof EditUserInfoActivity);
        type(edit, R.id.user_nick_name, "改名了");
        tap(edit, R.id.save_change);
        AppDriver.run(2000);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // A new UserMainActivity is built so the name is read again instead of checking the
        // earlier instance.
        user = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        AppDriver.run(1000);
        assertEquals("改名了", ((TextView) user.findViewById(R.id.user_name)).getText().toString());

        // the server keeps the new password and name
        login = login(AppDriver.start(new android.content.Intent(user, UserLoginActivity.class)), PHONE, "secret2");
        assertEquals("改名了", Init.get().getUser().getName());

        // a forgotten password is reset with a phone code
        tap(login, R.id.forgetPassword);
        sendcode = AppDriver.next(3000);
        assertTrue(sendcode instanceof UserRegSendcodeActivity);
        type(sendcode, R.id.phone, PHONE);
        tap(sendcode, R.id.sendRegCode);
        AppDriver.run(2000);
        type(sendcode, R.id.vcode, Servers.current().getContent().getSentCode(PHONE));
        tap(sendcode, R.id.nextStepReg);
        Activity reset = AppDriver.next(5000);
        assertTrue(reset instanceof GetbackPasswordActivityDone);
        type(reset, R.id.newPwd, "secret3");
        type(reset, R.id.surePwd, "secret3");
        tap(reset, R.id.done);
        AppDriver.run(2000);
        assertEquals("密码修改成功,请重新登录", ShadowToast.getTextOfLatestToast());
        UserLoginActivity.logout(login);
        // The third password is accepted only if the reset reached the server.
        login(AppDriver.next(3000), PHONE, "secret3");
        assertTrue(Init.get().isLogin());
    }
}
