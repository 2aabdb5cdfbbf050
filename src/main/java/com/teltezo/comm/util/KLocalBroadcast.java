/*
 * Wraps the support-library LocalBroadcastManager in static methods, so that in-process broadcasts
 * go through one shared manager. initialize stores the manager for the given context.
 * sendBroadcast and sendOrderedBroadcast both deliver a normal broadcast, and registerReceiver and
 * unregisterReceiver ignore a null receiver.
 */
package com.teltezo.comm.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.teltezo.comm.ULogger;

/**
 * KLocalBroadcast.java
 * 独立的、短小的 本地广播管理器，简单统一消息发送、广播的使用方法
 *
 * 使用说明：
 * -使用前须先调用方法initialize，否则各方法不做任何操作
 */
public class KLocalBroadcast {

    private static LocalBroadcastManager mBroadcast = null;

    public static void initialize(Context context) {
        // getInstance returns one manager per process, so calling initialize again keeps using the
        // same manager.
        mBroadcast = LocalBroadcastManager.getInstance(context);
    }

    public static void sendBroadcast(Intent intent) {
        if (mBroadcast != null) {
            mBroadcast.sendBroadcast(intent);
        }
    }

    //本地广播不支持有序广播，按普通广播发送
    public static void sendOrderedBroadcast(Intent intent) {
        if (mBroadcast != null) {
            mBroadcast.sendBroadcast(intent);
        }
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if ((mBroadcast != null) && (receiver != null)) {
            mBroadcast.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        if ((mBroadcast != null) && (receiver != null)) {
            try{
                mBroadcast.unregisterReceiver(receiver);    //可能抛出异常（比如广播之前没注册）
            }
            catch (Exception ex){
                ULogger.e(ex);
            }
        }
    }

}
