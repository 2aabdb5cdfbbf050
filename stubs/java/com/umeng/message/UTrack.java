// Stand-in for Umeng push (com.umeng.message.UTrack): message statistics are only logged.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static final String TAG = "UTrack";
    private static UTrack sInstance;

    private UTrack() {
    }

    /**
     * The context is ignored, and nothing is recorded or sent as the SDK's tracker does.
     */
    public static synchronized UTrack getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UTrack();
        }
        return sInstance;
    }

    public void trackMsgDismissed(UMessage msg) {
        Log.d(TAG, "dismissed " + msg.msg_id);
    }
}
