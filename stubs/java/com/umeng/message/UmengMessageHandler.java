// Stand-in for Umeng push (com.umeng.message.UmengMessageHandler): receives the custom messages
// PushAgent.deliver hands on; apps override dealWithCustomMessage.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
