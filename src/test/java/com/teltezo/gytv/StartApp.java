package com.teltezo.gytv;

import android.app.Activity;

import com.teltezo.gytv.activityex.ExStartActivity;
import com.teltezo.gytv.module.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the Application from the manifest, the launcher screen, followed to
 * the screen it reaches, which is printed. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppDriver.startServers();
        Activity splash = Robolectric.buildActivity(ExStartActivity.class).setup().get();
        Activity reached = AppDriver.followTo(splash, MainActivity.class, 30000);
        // Three more seconds let the reached screen load its content before it is printed.
        AppDriver.run(3000);
        System.out.println(AppDriver.describe(reached));
    }
}
