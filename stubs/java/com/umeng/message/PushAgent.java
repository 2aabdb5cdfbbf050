// Stand-in for Umeng push 2.x (com.umeng.message.PushAgent): enable() registers with a device
// token kept in the app's preferences and calls the callback back on the main thread;
// deliver(UMessage) hands a message to the handlers the app set, so a test can push one.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static final String PREFS = "umeng_push_stub";
    private static final String KEY_TOKEN = "device_token";

    private static PushAgent sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler mNotificationClickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    public void enable(final IUmengRegisterCallback callback) {
        final String token = getRegistrationId();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onRegistered(token);
                }
            }
        });
    }

    /**
     * The device token: made once and kept, as a real registration would give back the same.
     */
    public String getRegistrationId() {
        SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = sp.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    /**
     * This stub only logs. In Umeng push, this call reports the app's start for push statistics.
     */
    public void onAppStart() {
        Log.d(TAG, "onAppStart");
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mNotificationClickHandler = handler;
    }

    /**
     * Hands a pushed message on as the SDK would: a notification goes to the click handler (as if
     * the user opened it), any other message to the message handler as a custom message.
     */
    public void deliver(UMessage msg) {
        if (UMessage.DISPLAY_TYPE_NOTIFICATION.equals(msg.display_type)) {
            mNotificationClickHandler.dealWithCustomAction(mContext, msg);
        } else {
            mMessageHandler.dealWithCustomMessage(mContext, msg);
        }
    }
}
