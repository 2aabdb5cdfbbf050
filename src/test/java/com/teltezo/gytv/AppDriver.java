package com.teltezo.gytv;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does under Robolectric: starts the stand-in servers, runs the main
 * looper while background calls finish, follows the screens the app starts, prints a screen.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** The stand-in servers on port 80 (stubs/hosts maps the app's hosts to this machine). */
    public static void startServers() {
        stubs.server.Servers.startOnce(80);
    }

    /** Logs in through the login screen as a user does (an account of stubs/data/content.json). */
    public static void login(String account, String password) {
        Activity login = Robolectric.buildActivity(com.teltezo.gytv.activity.UserLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.user_login_edit_username)).setText(account);
        ((TextView) login.findViewById(R.id.user_login_edit_password)).setText(password);
        login.findViewById(R.id.user_login_btn_login).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!login.isFinishing() && System.currentTimeMillis() < end) {
            run(200);
        }
    }

    /** Runs the main looper for the given time, letting background threads post their results. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the looper until the app starts another screen, which is then created and shown. */
    public static Activity next(long timeoutMillis) {
        ActivityController<? extends Activity> screen = nextScreen(timeoutMillis);
        return screen == null ? null : screen.get();
    }

    /** As next, with the screen's controller, so that a test can turn the screen. */
    public static ActivityController<? extends Activity> nextScreen(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return screen(intent);
            }
            run(100);
        }
        return null;
    }

    /** Creates, starts and resumes the screen an intent names. */
    public static Activity start(Intent intent) {
        return screen(intent).get();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> screen(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Follows started screens until one of the given class is shown. */
    public static Activity followTo(Activity from, Class<? extends Activity> target, long timeoutMillis) {
        Activity current = from;
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!target.isInstance(current) && System.currentTimeMillis() < end) {
            Activity n = next(end - System.currentTimeMillis());
            if (n == null) {
                break;
            }
            current = n;
        }
        return current;
    }

    /** The kind, id and text of each visible view, one a line, indented by depth. */
    public static String describe(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder sb = new StringBuilder(activity.getClass().getName()).append('\n');
        describe(root, 0, sb);
        return sb.toString();
    }

    private static void describe(View view, int depth, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // ids made in code have no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        sb.append(line).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, sb);
            }
        }
    }

    /** Taps the view showing the text (a check or radio button, or else its nearest ancestor that takes clicks), as a user does. */
    public static void click(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2400);
        View v = find(root, text);
        if (v == null) {
            throw new IllegalStateException(text + " not on screen\n" + describe(activity));
        }
        while (!v.hasOnClickListeners() && !(v instanceof android.widget.CompoundButton) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The first visible text view under the view that shows exactly the text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
