/*
 * Static helpers for common UI tasks: typed view lookup, inflating, moving a view between parents,
 * visibility changes that skip redundant calls, a single reused Toast, null-tolerant dialog show
 * and dismiss, and starting activities. The Toast and a main-looper Handler are shared static
 * state. showToastUI uses the Handler to move display onto the UI thread, and cancelToast drops
 * the shared Toast so the next call makes a new one.
 */
package com.teltezo.baselibs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.teltezo.baselibs.ui.view.KCustomProgressDialog;

/**
 * description：UI操作工具类
 */
public class KUIUtils {

    /**
     * Shared by all calls and built from the application context; null until the first toast and
     * again after cancelToast.
     */
    private static Toast mToast;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 泛型查找View，省去强制转换
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View view, int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is assigned, not here.
        return (T) view.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    public static View inflate(Context context, @LayoutRes int resource) {
        // With a null root there is no parent to build layout params from, so those set on the
        // layout's root element are not applied.
        return LayoutInflater.from(context).inflate(resource, null);
    }

    public static View inflate(Context context, @LayoutRes int resource, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(resource, root, attachToRoot);
    }

    /**
     * 把子View加入容器，子View已有父容器时先从原父容器中移除
     */
    public static void addView(ViewGroup parent, View child) {
        if (parent == null || child == null) {
            return;
        }
        // A view can have only one parent and adding it while attached elsewhere throws, so it is
        // detached first.
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        parent.addView(child);
    }

    /**
     * 全屏沉浸（隐藏状态栏）
     */
    public static void immersive(Window window) {
        // FLAG_FULLSCREEN hides the status bar on all versions; from KitKat the system UI flags
        // also lay content out full screen with sticky immersive mode.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    // ---------------------------------------------------------------- View 显示状态

    public static void viewVisible(View view) {
        // Null views are ignored, and setVisibility is called only when the state actually
        // changes.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void viewGone(View view) {
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    public static void viewInVisible(View view) {
        if (view != null && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示的隐藏(GONE)，其余的显示
     */
    public static void toggleVisibility(View view) {
        if (view == null) {
            return;
        }
        // INVISIBLE and GONE both count as hidden and become VISIBLE; VISIBLE becomes GONE, not
        // INVISIBLE, so the view also gives up its space.
        if (view.getVisibility() == View.VISIBLE) {
            viewGone(view);
        } else {
            viewVisible(view);
        }
    }

    // ---------------------------------------------------------------- Toast

    /**
     * 复用同一个Toast，连续调用时只显示最后一条
     */
    public static void showToast(Context context, String text, int duration) {
        if (context == null) {
            return;
        }
        if (mToast == null) {
            // The application context keeps the shared Toast from holding on to the first caller's
            // activity.
            mToast = Toast.makeText(context.getApplicationContext(), text, duration);
        } else {
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, @StringRes int resId) {
        // The null check comes before getString, which needs a context.
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId));
    }

    /**
     * 任意线程调用，在UI线程显示
     */
    public static void showToastUI(final Context context, final String text) {
        // On the main thread the toast shows at once; from any other thread it is posted to the
        // shared Handler and shown later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(context, text);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, text);
                }
            });
        }
    }

    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            // Clearing the field makes the next showToast create a fresh Toast instead of reusing
            // the cancelled one.
            mToast = null;
        }
    }

    // ---------------------------------------------------------------- Dialog

    public static void showDialog(Dialog dialog) {
        // Null dialogs and dialogs already on screen are skipped.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static KCustomProgressDialog showProgressDialog(Context context) {
        // The dialog is returned so the caller can later pass it to dismissProgressDialog.
        KCustomProgressDialog dialog = KCustomProgressDialog.createDialog(context);
        showDialog(dialog);
        return dialog;
    }

    public static KCustomProgressDialog showProgressDialog(Context context, String message) {
        KCustomProgressDialog dialog = KCustomProgressDialog.createDialog(context, message);
        showDialog(dialog);
        return dialog;
    }

    public static void dismissProgressDialog(Dialog dialog) {
        dismissDialog(dialog);
    }

    /**
     * 只有一个“确定”按钮的提示框
     */
    public static AlertDialog showAlertDialog(Context context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        showDialog(dialog);
        return dialog;
    }

    public static android.support.v7.app.AlertDialog showAlertDialogV7(Context context, String message) {
        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        showDialog(dialog);
        return dialog;
    }

    /**
     * 创建（不显示）带确定、取消按钮的提示框
     */
    public static AppCompatDialog createAlertDialogV7(Context context, String message, String positive, String negative,
                                                      DialogInterface.OnClickListener positiveListener,
                                                      DialogInterface.OnClickListener negativeListener) {
        // The dialog is only created; callers show it themselves, for example through showDialog.
        return new android.support.v7.app.AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .create();
    }

    // ---------------------------------------------------------------- Activity

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, cls, null);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // 非Activity的上下文需要新任务栈
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showAcivity(Context context, Class<?> cls) {
        // Forwards to startActivity with no extras.
        startActivity(context, cls, null);
    }

    public static void showAcivity(Context context, Class<?> cls, Bundle bundle) {
        startActivity(context, cls, bundle);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The result comes back to this activity's onActivityResult with the given requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Fragment fragment, Class<?> cls, Bundle bundle, int requestCode) {
        // The host activity supplies the context, while starting through the fragment sends the
        // result to the fragment's own onActivityResult.
        Intent intent = new Intent(fragment.getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}
