/*
 * Keeps the logged-in parent's details in static UserInfo fields and the bound children in
 * babyList, shared by every screen in the process, and saves or clears the phone number in a
 * private SharedPreferences file. getLoginInfo reads the number back, saveLoginInfo writes it, and
 * clearLogin wipes the memory state and, once preferences is loaded, the file as well. The
 * remaining helpers read a device id and the screen width, confirm before opening the dialer, and
 * share the app through the Umeng social SDK to one of five platforms.
 */
package com.peltatix.babyonline.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;

import com.peltatix.babyonline.R;
import com.peltatix.babyonline.bean.Baby;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the logged-in parent and the children bound to the phone number, plus small helpers.
 * Only the phone number is kept on disk: every start logs in again with it (Action/logo), which
 * fills UserInfo and babyList.
 */
public class Util {
    private static final String PREFERENCES_NAME = "baby_login_info";
    /**
     * Set by getLoginInfo or saveLoginInfo; clearLogin only wipes the file once one of those has
     * run in this process.
     */
    private static SharedPreferences preferences;

    /**
     * One list for the whole process; clearLogin empties it in place, so anyone holding this
     * reference sees it emptied.
     */
    public static List<Baby> babyList = new ArrayList<Baby>();

    /**
     * All members are static, so one user is logged in per process; the Strings start empty and
     * class_id starts null.
     */
    public static class UserInfo {
        public static String user_id = "";
        public static String phone = "";
        public static String student_id = "";
        public static String relation = "";
        public static String name = "";
        public static String user_img = "";
        public static String status = "";
        public static String user_code = "";
        public static String as_id = "";
        /**
         * Integer rather than int, so null can mean no class; unboxing it while null throws
         * NullPointerException.
         */
        public static Integer class_id;
        public static boolean isMainAccount = false;
    }

    public static void getLoginInfo(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Only phone is restored; the other UserInfo fields keep their values until a login fills
        // them.
        UserInfo.phone = preferences.getString("phone", "");
    }

    public static void saveLoginInfo(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        preferences.edit().putString("phone", UserInfo.phone).commit();
    }

    /**
     * Resets every UserInfo field to its initial value and empties babyList, then clears all keys
     * in the preferences file, not just phone.
     */
    public static void clearLogin() {
        UserInfo.user_id = "";
        UserInfo.phone = "";
        UserInfo.student_id = "";
        UserInfo.relation = "";
        UserInfo.name = "";
        UserInfo.user_img = "";
        UserInfo.status = "";
        UserInfo.user_code = "";
        UserInfo.as_id = "";
        UserInfo.class_id = null;
        UserInfo.isMainAccount = false;
        babyList.clear();
        if (preferences != null) {
            preferences.edit().clear().commit();
        }
    }

    /**
     * The device id sent with the phone number when logging in; the Android id stands in where the
     * device id cannot be read.
     */
    public static String getIMEICode(Context context) {
        String code = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw, for instance a SecurityException without the phone-state
            // permission; the catch turns that into the Android id fallback below.
            code = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (code == null || code.isEmpty()) {
            code = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Gives an empty String rather than null when neither id can be read.
        return code == null ? "" : code;
    }

    public static int getScreenWidth(Context context) {
        // Pixels for the current orientation, so the value changes when the screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Asks before calling: title heads the dialog, uri ("tel:...") is dialled on confirmation.
     */
    public static void consultCall(final Context context, String title, final String uri, String phone) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(phone)
                .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still presses call there, so no call permission is needed.
                        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Lets the user pick a platform and shares the app there.
     */
    public static void share(final Activity activity, final SocializeListeners.SnsPostListener snsPostListener) {
        // The platform handlers are created and registered again on every call, each with its own
        // app id and key.
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        String wxAppID = "YOUR_WX_APP_ID";
        String wxAppSecret = "YOUR_WX_APP_SECRET";
        new UMWXHandler(activity, wxAppID, wxAppSecret).addToSocialSDK();
        UMWXHandler wxCircleHandler = new UMWXHandler(activity, wxAppID, wxAppSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        String qqAppId = "YOUR_QQ_APP_ID";
        String qqAppKey = "YOUR_QQ_APP_KEY";
        new UMQQSsoHandler(activity, qqAppId, qqAppKey).addToSocialSDK();
        new QZoneSsoHandler(activity, qqAppId, qqAppKey).addToSocialSDK();
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
        sinaSsoHandler.mExtraData.put("appKey", "YOUR_SINA_APP_KEY");
        // Sina's handler goes through the controller's config instead of addToSocialSDK.
        mController.getConfig().setSsoHandler(sinaSsoHandler);

        final String title = activity.getString(R.string.baby_share_title);
        final String content = activity.getString(R.string.baby_share_content);
        final String targetUrl = "http://app.example/baby/";
        // Indexed by the chosen dialog item, so its order must match the five labels below.
        final SHARE_MEDIA[] medias = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};
        new AlertDialog.Builder(activity).setTitle("分享到")
                .setItems(new String[]{"微信", "微信朋友圈", "QQ", "QQ空间", "新浪微博"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each case builds that platform's own content type with the same title,
                        // text and link; the fifth item, Sina, is reached through default.
                        switch (which) {
                            case 0: {
                                WeiXinShareContent shareContent = new WeiXinShareContent();
                                shareContent.setTitle(title);
                                shareContent.setShareContent(content);
                                shareContent.setTargetUrl(targetUrl);
                                mController.setShareMedia(shareContent);
                                break;
                            }
                            case 1: {
                                CircleShareContent shareContent = new CircleShareContent();
                                shareContent.setTitle(title);
                                shareContent.setShareContent(content);
                                shareContent.setTargetUrl(targetUrl);
                                mController.setShareMedia(shareContent);
                                break;
                            }
                            case 2: {
                                QQShareContent shareContent = new QQShareContent();
                                shareContent.setTitle(title);
                                shareContent.setShareContent(content);
                                shareContent.setTargetUrl(targetUrl);
                                mController.setShareMedia(shareContent);
                                break;
                            }
                            case 3: {
                                QZoneShareContent shareContent = new QZoneShareContent();
                                shareContent.setTitle(title);
                                shareContent.setShareContent(content);
                                shareContent.setTargetUrl(targetUrl);
                                mController.setShareMedia(shareContent);
                                break;
                            }
                            default: {
                                SinaShareContent shareContent = new SinaShareContent();
                                shareContent.setTitle(title);
                                // Only the Sina text also carries the link inside the message text
                                // itself.
                                shareContent.setShareContent(content + " " + targetUrl);
                                shareContent.setTargetUrl(targetUrl);
                                mController.setShareMedia(shareContent);
                                break;
                            }
                        }
                        // Posting comes after setShareMedia, so the content just built is what
                        // gets sent; the outcome goes to snsPostListener.
                        mController.postShare(activity, medias[which], snsPostListener);
                    }
                }).show();
    }
}
