/*
 * Handles Umeng custom push messages by reporting each message to UTrack as dismissed, logging its
 * custom text and showing that text in a long toast.
 */
package com.teltezo.gytv.service;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

/**
 * 改写的U盟推送
 */
public class KUmengMessageHandler extends UmengMessageHandler {
    private final String TAG = KUmengMessageHandler.class.getSimpleName();
    /**
     * 自定义消息的回调方法
     * */
    @Override
    public void dealWithCustomMessage(final Context context, final UMessage msg) {
        UTrack.getInstance(context).trackMsgDismissed(msg);
        Log.i(TAG, "dealWithCustomMessage    :" +msg.custom);
        Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
    }

}
