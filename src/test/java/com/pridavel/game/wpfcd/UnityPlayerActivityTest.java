/*
 * Drives UnityPlayerActivity through its permission flow, lifecycle, input, ad and analytics
 * calls, and reads the results from the lines logged under "AdSdk" and "Unity". setUp resets
 * shared statics, including two private static flags of the activity that it sets through
 * reflection. start() then grants the chosen permissions, builds the splash and builds the game
 * from the intent the splash started. It clears the log so that each test compares only what it
 * causes itself. Most ad calls only reach the SDK after the main looper runs, so tests call idle()
 * before reading, and its clock lets delays be checked to the millisecond.
 */
package com.pridavel.game.wpfcd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.qmwan.merge.SdkManager;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The game activity's calls and lifecycle, with the app started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * The request the activity makes when neither permission is granted, in this order.
     */
    private static final String[] BOTH = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * What the game side receives when an interstitial closes; both game_awaken and showIntAd end
     * with it.
     */
    private static final String AWAKEN = "UnitySendMessage AndroidHelper.AdCompleteCallback(1)";

    /**
     * Kept so that tests can pause, resume and destroy the activity after setup.
     */
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity game;

    @Before
    public void setUp() throws Exception {
        // One sandbox serves all tests, so the app's and the stand-ins' static state is set anew.
        SplashActivity.mUnityActivity = null;
        SdkManager.initialised = false;
        SdkManager.extraParams.clear();
        for (String flag : new String[] {"mIsFirstEnter", "mResumeFromSplash"}) {
            Field field = UnityPlayerActivity.class.getDeclaredField(flag);
            field.setAccessible(true);
            // mIsFirstEnter becomes true and mResumeFromSplash false; left over from another test,
            // they would change whether a resume shows game_awaken.
            field.setBoolean(null, flag.equals("mIsFirstEnter"));
        }
    }

    /** Starts the app from its launcher activity, follows the splash into the game, clears the log. */
    private void start(String... granted) {
        // Granted before the game is built, so they are in place whenever the activity checks them
        // during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class, shadowOf(splash).getNextStartedActivity());
        game = controller.setup().get();
        // Drops the creation and init lines, so that assertions see only the test's own calls.
        ShadowLog.clear();
    }

    /** The messages logged under a tag: "Unity" for the game's side, "AdSdk" for the ad SDK's. */
    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static void idle(long millis) {
        // The main looper runs posted and delayed tasks only as its clock advances here; idle(0)
        // runs just what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void withoutPermissionsBothAreRequestedAndTheSdkWaits() {
        start();
        // A result must come back under this same code to reach SDK init, as the next tests show.
        assertEquals(1024, shadowOf(game).getLastRequestedPermission().requestCode);
        assertArrayEquals(BOTH, shadowOf(game).getLastRequestedPermission().requestedPermissions);
        // Init waits for the permission result.
        assertFalse(SdkManager.initialised);
    }

    @Test
    public void onlyTheLackingPermissionIsRequested() {
        start(Manifest.permission.READ_PHONE_STATE);
        // A permission already granted is left out of the request.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(game).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void grantedPermissionsInitialiseTheSdkOnlyUnderTheirRequestCode() {
        start();
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        game.onRequestPermissionsResult(1024, BOTH, granted);
        assertTrue(SdkManager.initialised);
        assertEquals(0, ShadowToast.shownToastCount());
        // Another request code takes the denial path, even with all granted.
        game.onRequestPermissionsResult(7, BOTH, granted);
        // The earlier call already set initialised, so only the toast count tells the two paths
        // apart.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aDenialSendsTheUserToSettingsAndStillInitialisesTheSdk() {
        start();
        game.onRequestPermissionsResult(1024, BOTH,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The denial path shows this toast, then opens the app's details page in system settings,
        // addressed by its package name.
        assertEquals("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.pridavel.game.wpfcd", settings.getDataString());
        // Init runs after a denial too.
        assertTrue(SdkManager.initialised);
    }

    @Test
    public void lifecycleReachesUnity() {
        start(BOTH);
        controller.pause().resume();
        game.onLowMemory();
        // Only one of these two trim levels is forwarded: the expected log holds two lowMemory
        // lines, and one comes from onLowMemory.
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        Configuration config = new Configuration(game.getResources().getConfiguration());
        game.onConfigurationChanged(config);
        game.onWindowFocusChanged(false);
        Intent deepLink = new Intent(Intent.ACTION_VIEW);
        game.onNewIntent(deepLink);
        // onNewIntent replaces the activity's intent as well as forwarding it.
        assertEquals(deepLink, game.getIntent());
        // stop() adds no Unity line; only pause and destroy follow.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "resume", "lowMemory", "lowMemory", "configurationChanged " + config,
                "windowFocusChanged false", "newIntent " + deepLink, "pause", "destroy"), log("Unity"));

        // Called after destroy: unloading the player sends the task to the back.
        game.onUnityPlayerUnloaded();
        assertTrue(shadowOf(game).isTaskMovedToBack());
    }

    @Test
    public void inputReachesUnity() {
        start(BOTH);
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // The activity's own dispatch would answer false for ACTION_MULTIPLE: Unity takes it first.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3)));
        assertTrue(game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0);
        hover.setSource(InputDevice.SOURCE_MOUSE);
        assertTrue(game.dispatchGenericMotionEvent(hover));
        List<String> calls = log("Unity");
        // Each of the five events reaches UnityPlayer exactly once, the hover through the generic
        // motion path.
        assertEquals(5, calls.size());
        assertTrue(calls.get(0).contains("ACTION_DOWN") && calls.get(1).contains("ACTION_UP"));
        assertTrue(calls.get(2).contains("ACTION_MULTIPLE"));
        assertTrue(calls.get(3).startsWith("injectEvent MotionEvent") && calls.get(4).contains("ACTION_HOVER_MOVE"));
    }

    @Test
    public void returningToTheGameShowsGameAwaken() {
        start(BOTH);
        // ShowFirst ends the first entry, so the next resume counts as a return to the game.
        game.ShowFirst();
        controller.pause().resume();
        // game_awaken comes 300 ms after the resume: absent at 299 ms, shown once the clock
        // reaches 300.
        idle(299);
        assertFalse(log("Unity").contains(AWAKEN));
        idle(1);
        assertTrue(log("AdSdk").contains("showInterstitial game_awaken"));
        assertTrue(log("Unity").contains(AWAKEN));
    }

    @Test
    public void firstEntryShowsNoGameAwaken() {
        start(BOTH);
        // Without ShowFirst the activity is still on its first entry, so even after a second no
        // game_awaken is asked for.
        controller.pause().resume();
        idle(1000);
        assertFalse(log("AdSdk").contains("showInterstitial game_awaken"));
    }

    @Test
    public void splashAdSkipsOnlyTheNextGameAwaken() {
        start(BOTH);
        game.showSplashAd("splash_pos");
        // showSplashAd posts its SDK call, and idle(0) runs it.
        idle(0);
        assertTrue(log("AdSdk").contains("showSplash splash_pos"));
        controller.pause().resume();
        idle(1000);
        // The resume that follows a splash ad shows no game_awaken.
        assertFalse(log("Unity").contains(AWAKEN));
        // showSplash sets only its own flags: the next return to the game shows game_awaken.
        game.showSplash();
        controller.pause().resume();
        idle(1000);
        assertTrue(log("Unity").contains(AWAKEN));
    }

    @Test
    public void messageAdIsShownOnTheUiThreadAndHidden() throws Exception {
        start(BOTH);
        // Called from a worker thread; the empty log after join shows the SDK call is posted to
        // the main looper rather than made on the caller's thread.
        Thread caller = new Thread(() -> game.showMessageAdWithDP("msg_pos", 300, 100));
        caller.start();
        caller.join();
        assertTrue(log("AdSdk").isEmpty());
        idle(0);
        // hideMessageAd reaches the SDK at once, since it is logged without another idle.
        game.hideMessageAd();
        assertEquals(Arrays.asList("showMessageAdWithDPOnBottom msg_pos", "hideMessageAd"), log("AdSdk"));
    }

    @Test
    public void bannerIsShownInTheUnityPlayerAndHidden() {
        start(BOTH);
        game.showBanner("banner_pos");
        // showBanner is posted too; nothing is logged until the looper runs.
        assertTrue(log("AdSdk").isEmpty());
        idle(0);
        game.hideBanner();
        // The SDK gets the game's UnityPlayer as the banner's container, which its log line names.
        assertEquals(Arrays.asList("showBanner banner_pos in " + game.mUnityPlayer, "hideBanner"), log("AdSdk"));
    }

    @Test
    public void interstitialReportsItsShowAndNotItsFailure() {
        start(BOTH);
        game.showIntAd("int_pos");
        idle(0);
        // A shown interstitial sends exactly one AdCompleteCallback(1).
        assertEquals(Collections.singletonList(AWAKEN), log("Unity"));

        // With init undone, the SDK fails the ad, and the failure sends nothing to the game.
        SdkManager.initialised = false;
        ShadowLog.clear();
        game.showIntAd("int_pos");
        idle(0);
        assertTrue(log("Unity").isEmpty());
    }

    @Test
    public void rewardVideoReportsTheRewardOnClose() {
        start(BOTH);
        game.showRwAd("rw_pos");
        idle(0);
        // Show, completion, reward and close together send a single AdCompleteCallback4RW(1).
        assertEquals(Collections.singletonList("UnitySendMessage AndroidHelper.AdCompleteCallback4RW(1)"),
                log("Unity"));
    }

    @Test
    public void withNoRewardVideoReadyNothingIsShownOrSent() {
        start();
        // Set beforehand to show that showRwAd clears it even when no video is ready.
        game.keyReward = true;
        game.showRwAd("rw_pos");
        idle(0);
        assertFalse(game.keyReward);
        // Without permissions init never ran, so the readiness check stops the call before the SDK
        // logs showRewardVideo.
        assertFalse(log("AdSdk").contains("showRewardVideo rw_pos"));
        assertTrue(log("Unity").isEmpty());
    }

    @Test
    public void rewardCheckAnswersReadyOrNoAd() {
        start();
        // First call, uninitialised: AdNoAdCallback; after initialised is set, the second call
        // answers AdReadyCallback.
        game.isCacdy();
        SdkManager.initialised = true;
        game.isCacdy();
        assertEquals(Arrays.asList("UnitySendMessage AndroidHelper.AdNoAdCallback(1)",
                "UnitySendMessage AndroidHelper.AdReadyCallback(1)"), log("Unity"));
    }

    @Test
    public void extraParamsGoBackToTheGame() {
        start(BOTH);
        SdkManager.extraParams.put("a", "b");
        // GetInitADInfo sends key and value together, while GetExtraParams sends the value alone,
        // empty for an unknown key because the SDK returns "" for it.
        game.GetInitADInfo("a");
        game.GetExtraParams("a");
        game.GetExtraParams("none");
        assertEquals(Arrays.asList("UnitySendMessage AndroidHelper.Message_Callbac(a,b)",
                "UnitySendMessage AndroidHelper.CallBackAdMessage(b)",
                "UnitySendMessage AndroidHelper.CallBackAdMessage()"), log("Unity"));
    }

    @Test
    @Config(shadows = UnityPlayerActivityTest.ShadowMobclickAgent.class)
    public void analyticsEventsReachUmeng() {
        start(BOTH);
        // The list is static, so clearing it drops events from earlier tests and from start-up.
        ShadowMobclickAgent.events.clear();
        game.umengOnEvent("share");
        game.umengOnEvent("buy", "coins");
        for (String id : new String[] {"1", "2", "3", "4", "5", "6"}) {
            // Ids 1 to 3 send an event labelled with the level, and ids 4 to 6 send an event with
            // no label.
            game.eventStatistics(id, "lv7");
        }
        assertEquals(Arrays.asList("share", "buy/coins", "gkjr/lv7", "gksl/lv7", "gksb/lv7",
                "heiye", "tiaozhan", "um_plus_game_video"), ShadowMobclickAgent.events);
        // The id is parsed as an integer, so a non-numeric id throws NumberFormatException.
        assertThrows(NumberFormatException.class, () -> game.eventStatistics("one", "lv7"));
    }

    @Test
    public void vibrateRunsFor80Milliseconds() {
        start(BOTH);
        game.vibrate();
        // vibrate() asks the system Vibrator for 80 ms.
        assertEquals(80, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /** Records the events handed to Umeng, which sends nothing here. */
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * Static because Robolectric calls the shadow's static methods, and the test reads the
         * list afterwards.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String event) {
            events.add(event);
        }

        @Implementation
        protected static void onEvent(Context context, String event, String label) {
            // Event and label are joined with "/" so that one list holds the calls of both
            // overloads.
            events.add(event + "/" + label);
        }
    }
}
