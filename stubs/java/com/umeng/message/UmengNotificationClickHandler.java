// Stand-in for Umeng push (com.umeng.message.UmengNotificationClickHandler): receives the clicked
// notifications PushAgent.deliver hands on; apps override dealWithCustomAction.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
