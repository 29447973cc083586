/*
 * Gives the Robolectric tests a shared base: a new application and PreferenceUtils for each test.
 * It adds helpers that play Android's part: carrying out a requested service start, reporting
 * whether the lock service runs, and advancing the main looper. Other helpers drive a passcode pad
 * by clicking digit keys and reading which dots are filled. startRequestedService only works after
 * the app code has asked to start the service.
 */
package com.ixverix.lockscreenapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.ixverix.lockscreenapp.service.LockScreenService;
import com.ixverix.lockscreenapp.utils.PreferenceStore;
import com.ixverix.lockscreenapp.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

/**
 * Runs each test on a new Application; the app's stores and the local broadcast hub are
 * singletons, so they are made anew for it too.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Indexed by digit value, so KEYS[3] is the id of the 3 key; type relies on this order.
     */
    static final int[] KEYS = { R.id.lnum0, R.id.lnum1, R.id.lnum2, R.id.lnum3, R.id.lnum4,
            R.id.lnum5, R.id.lnum6, R.id.lnum7, R.id.lnum8, R.id.lnum9 };

    Application app;
    PreferenceUtils pref;

    @Before
    public void newApp() {
        // Clearing these before getInstance runs makes the store and utils built next bind to this
        // test's application instead of an earlier one.
        ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
        ReflectionHelpers.setStaticField(PreferenceUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        app = RuntimeEnvironment.getApplication();
        pref = PreferenceUtils.getInstance(app);
    }

    /** Android's part of a startService call from the app: creates and starts that service. */
    LockScreenService startRequestedService() {
        // Takes the next queued start request and checks it names the lock service. The service is
        // then built from that same intent, so it receives what the app sent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), intent.getComponent().getClassName());
        // create and then startCommand with flags 0 and start id 1 follow the order the system
        // uses for a first start.
        return Robolectric.buildService(LockScreenService.class, intent).create().startCommand(0, 1).get();
    }

    /** What Android's ActivityManager reports: the lock service running or not. */
    void lockServiceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, LockScreenService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(
                running ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void type(View pad, String digits) {
        for (char digit : digits.toCharArray()) {
            // Subtracting '0' turns a character into its index: '7' - '0' is 7, which picks
            // KEYS[7]. A non-digit character would fall outside the array.
            pad.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** How many of the four passcode dots are filled. */
    static int filledDots(View pad) {
        int filled = 0;
        for (int id : new int[] { R.id.imgpass1, R.id.imgpass2, R.id.imgpass3, R.id.imgpass4 }) {
            // A dot counts as filled only when its background was inflated from the feelpass
            // drawable.
            if (background(pad.findViewById(id)) == R.drawable.feelpass) {
                filled++;
            }
        }
        return filled;
    }
}
