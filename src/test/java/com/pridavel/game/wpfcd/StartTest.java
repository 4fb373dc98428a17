/*
 * Runs the app's launch path under Robolectric and checks each hand-off along it. setUp prints the
 * log lines MyApplication wrote before the test began, then streams later ones. It also resets the
 * static SplashActivity.mUnityActivity and SdkManager.initialised and grants both permissions, so
 * the game activity has nothing to ask for. The test builds the splash, follows the intent it
 * starts into UnityPlayerActivity, and then builds a second splash. That second splash shows what
 * a relaunch does once a game activity is recorded.
 */
package com.pridavel.game.wpfcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.qmwan.merge.SdkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, as Android runs it: MyApplication from the manifest, the launcher's splash, then
 * the game activity that the splash starts. The log goes to stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // MyApplication logged before this test began: print that first, then stream the rest.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        ShadowLog.stream = System.out;
        // Static fields outlive a test in the shared sandbox; the end of the test shows that a
        // splash starts nothing while this field is set.
        SplashActivity.mUnityActivity = null;
        SdkManager.initialised = false;
        // With both granted, SdkManager.init is expected to have run by the time the game activity
        // is resumed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void launcherStartsTheGame() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // initUM must be the first AdSdk line, which shows MyApplication called it before any
        // activity was built.
        assertTrue(ShadowLog.getLogsForTag("AdSdk").get(0).msg.startsWith("initUM"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // activity_splash is the full-screen placeholder colour.
        assertEquals(0xFF1E3A5F, ((ColorDrawable) shadowOf(splash).getContentView().getBackground()).getColor());
        // The splash finishes itself as soon as it has started the game.
        assertTrue(splash.isFinishing());
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());

        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class, started).setup().get();
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(game));
        assertSame(game.mUnityPlayer, shadowOf(game).getContentView());
        // The game activity records itself in the splash's static field, and that record is what
        // the second splash reads.
        assertSame(game, SplashActivity.mUnityActivity);
        assertTrue(SdkManager.initialised);

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With mUnityActivity set, a relaunched splash starts no activity and only finishes.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }
}
