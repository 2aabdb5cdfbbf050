/*
 * Unsubscribes an RxJava subscription only when it exists and is still active; null or already
 * unsubscribed ones are ignored.
 */
package com.teltezo.baselibs.utils;

import rx.Subscription;

/**
 * description：RxJava Subscription 工具类
 */
public class KSubscriptionUtils {

    /**
     * 未取消订阅时取消
     */
    public static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
