package com.peltatix.babyonline.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the open screens of the feature; BaseActivity adds each screen in onCreate and removes
 * it in onDestroy.
 */
public class ActivityUtil {
    private static Stack<Activity> activityStack;
    private static ActivityUtil instance;

    private ActivityUtil() {
    }

    /**
     * Created lazily without synchronisation, so call it only from the main thread.
     */
    public static ActivityUtil getAppManager() {
        if (instance == null) {
            instance = new ActivityUtil();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            if (activityStack != null) {
                // The screen leaves the stack first and is finished only if not already finishing,
                // so calling this from onDestroy does not finish it twice.
                activityStack.remove(activity);
            }
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
