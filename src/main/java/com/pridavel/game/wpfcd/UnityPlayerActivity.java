/*
 * Hosts the Unity game view and bridges it to the ad SDK (SdkManager) and Umeng analytics.
 * onCreate builds the UnityPlayer, then starts the SDKs either at once or, from Android M on,
 * after a runtime permission request. Lifecycle, input and memory events are forwarded to
 * mUnityPlayer. Public methods show banner, interstitial, reward, splash and message ads and
 * report results back through UnitySendMessage to the AndroidHelper object. The static flags
 * mIsFirstEnter and mResumeFromSplash, set by ShowFirst and showSplashAd, decide whether onResume
 * shows the game_awaken interstitial.
 */
package com.pridavel.game.wpfcd;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.qmwan.merge.InterstitialCallback;
import com.qmwan.merge.MessageCallback;
import com.qmwan.merge.RewardVideoCallback;
import com.qmwan.merge.SdkManager;
import com.qmwan.merge.agent.topon.CacheTopOnUtil;
import com.qmwan.merge.util.SdkInfo;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {

    /**
     * Channel tag passed to every SdkManager init call in initSdk and to initUM in MyApplication;
     * it is static so the Application can read it before this activity exists.
     */
    public static String channel = "csj";
    public static String umengKey = "YOUR_UMENG_APP_KEY";
    /**
     * Static, so these flags survive recreation of the activity within one process; their start
     * values mean onResume shows no game_awaken ad until ShowFirst or showSplashAd runs.
     */
    private static boolean mIsFirstEnter = true;
    private static boolean mResumeFromSplash = false;
    private boolean mCallWexin = false;
    private boolean needResumeInt = true;
    private boolean PassedSplash=false;
    private boolean resumeFromSplash=false;

    Activity m_Instance = null;
    String appid = "YOUR_APP_ID";
    String reyunKey = "YOUR_REYUN_APP_KEY";
    String toutiaoAppId = "YOUR_TOUTIAO_APP_ID";

    /**
     * Set by onReward while a reward video plays and read when it closes; reset at the start of
     * each showRwAd call.
     */
    public boolean keyReward = false;



    /**
     * Registers the CSJ ids, sets the message ad width, then initialises the main, Toutiao and
     * Reyun SDKs with the same channel. It is reached from onCreate below Android M, from
     * checkAndRequestPermission when nothing is missing, or from onRequestPermissionsResult.
     */
    public void initSdk() {
        CacheTopOnUtil.setCSJAppIdPlacementId("YOUR_CSJ_APP_ID", "YOUR_CSJ_PLACEMENT_ID");

        SdkInfo.setMessageAdSizeWidthPercent(this, 0.8f);

        SdkManager.init(this, appid, channel);
        SdkManager.initToutiao(this, toutiaoAppId, channel);
        SdkManager.initReyun(this, reyunKey, channel);
    }

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去掉标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The Unity launch arguments pass through updateUnityCommandLineArguments and are written
        // back to the intent before the UnityPlayer is built; the default hook returns them
        // unchanged, null included.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);

        mUnityPlayer.requestFocus();

        m_Instance = this;

        // SdkInfo receives the activity before initSdk can run on either branch below.
        SdkInfo.setActivity(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            initSdk();
        }

        // Lets SplashActivity detect a running game and skip starting a second instance.
        SplashActivity.mUnityActivity = this;
    }

    // 6.0动态获取权限
    // 此处申请了READ_PHONE_STATE~WRITE_EXTERNAL_STORAGE权限
    // 若最终调用的广告SDK不要求有这些权限，可以只申请真正需要的权限。
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Collects only the permissions not yet granted. If none are missing, initSdk runs at
        // once; otherwise they are requested with code 1024 and the answer arrives in
        // onRequestPermissionsResult.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(android.Manifest.permission.READ_PHONE_STATE);
        }
        if (!(checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (lackedPermission.size() == 0) {
            // 权限都已经有了，那么直接已获取到权限回调
            initSdk();
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // initSdk runs on both branches, so the SDKs start even when permission is refused; the
        // refusal path also shows a toast and opens this app's system settings page. An empty
        // grantResults, as for a cancelled request, counts as all granted here.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            initSdk();
        } else {
            // 如果用户没有授权，那么应该说明意图，引导用户去设置里面授权。
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG)
                    .show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            initSdk();
        }
    }

    /**
     * Returns false at the first DENIED entry; an empty array returns true.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onUnityPlayerUnloaded() {
        // Unity has unloaded but the process stays alive: the task moves to the background instead
        // of the activity finishing.
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
        // Quitting Unity ends the whole process, not just this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // To support deep linking, we need to make sure that the client can get access to
        // the last sent intent. The clients access this through a JNI api that allows them
        // to get the intent set on launch. To update that after launch we have to manually
        // replace the intent with the one caught here.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    @Override
    protected void onDestroy() {
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        Log.d("test->", "mIsFirstEnter " + mIsFirstEnter);
        Log.d("test->", "mResumeFromSplash " + mResumeFromSplash);

        // The game_awaken interstitial shows 300 ms after a resume only when mIsFirstEnter is
        // already cleared, this resume is not the return from a splash ad, and mCallWexin is
        // false. Example: after showSplashAd, the next resume skips the ad and the resume after
        // that shows it.
        if (!mIsFirstEnter && !mResumeFromSplash && !mCallWexin) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Log.d("test->", "game_awaken ");
                    showIntAd("game_awaken");
                }
            }, 300);
        }
        // Cleared on every resume, so a splash ad suppresses game_awaken for exactly one resume.
        mResumeFromSplash = false;

        mUnityPlayer.resume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Lesser trim levels are ignored; only a critical one is passed to Unity as low memory.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE goes straight to Unity; down and up events take the normal dispatch
        // path and reach Unity through onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /*API在Activity中获得所有MotionEvent事件*/
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Created in onCreate; the lifecycle, input and banner methods use it without a null check, so
     * none may run before onCreate.
     */
    protected UnityPlayer mUnityPlayer; // don't change the name of this variable;

    /**
     * Shows a message ad for positionName at the bottom of the screen on the UI thread; its
     * callbacks only print to stdout, and nothing is sent to Unity.
     */
    public void showMessageAdWithDP(final String positionName, int dpWidth, int dpHeight){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.showMessageAdWithDPOnBottom(positionName, new MessageCallback() {
                    @Override
                    public void onAdClicked() {
                        System.out.println("msg click");
                    }

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdClosed() {
                        System.out.println("msg close");

                    }

                    @Override
                    public void onFail(String msg) {
                        System.out.println("msg fail");

                    }
                });
            }
        });
    }

    /**
     * Hides the message ad on the UI thread, matching how it was shown.
     */
    public void hideMessageAd(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.hideMessageAd();
            }
        });
    }

    //震动设置 单位毫秒
    public void vibrate(){
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // A fixed 80 ms pulse.
        vibrator.vibrate(80);
    }

    /**
     * Hook for subclasses to rewrite the launch arguments; here it returns its input unchanged.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    // 友盟埋点
    public void umengOnEvent(String event) {
        Log.d("umengOnEvent", event + " ");
        MobclickAgent.onEvent(this, event);
    }

    // 友盟埋点
    public void umengOnEvent(String event, String label) {
        Log.d("umengOnEvent", event + " " + label);
        MobclickAgent.onEvent(this, event, label);
    }

    /**
     * Only sets two instance flags; unlike showSplashAd it shows no ad and leaves the static flags
     * that onResume checks untouched.
     */
    public void showSplash() {
        Log.e("showSplash", "调用开屏接口");

        PassedSplash=true;
        resumeFromSplash=true;

    }

    //Banner广告
    public void showBanner(final String adId) {
        Log.d("showBanner", adId);

        // Posted to the main looper so it may be called from any thread; the banner is placed into
        // the mUnityPlayer view.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SdkManager.showBanner(adId, mUnityPlayer);
            }
        });
    }

    public void hideBanner() {
        // Unlike showBanner, this runs on the caller's thread.
        SdkManager.hideBanner();

    }

    public void GetInitADInfo(String msg) {
       Log.d("插页请求", "GetInitADInfo: "+msg);
        String params = SdkManager.getExtraParams(msg);
       Log.d("插页请求返回数据", "GetInitADInfo: " + params);
        // Replies to Message_Callbac with the request and the SDK params joined by a comma, e.g.
        // msg "a" and params "b" give "a,b".
        UnityPlayer.UnitySendMessage("AndroidHelper", "Message_Callbac", msg + "," + params);
    }

    /**
     * Shows an interstitial on the main thread. Unity hears only about a successful show, as "1"
     * to AdCompleteCallback, while click, close and failure send nothing.
     */
    public void showIntAd(final String adId) {
        Log.d("showIntAd", adId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SdkManager.showInterstitial(adId, new InterstitialCallback() {
                    @Override
                    public void onAdShow() {
                        UnityPlayer.UnitySendMessage("AndroidHelper", "AdCompleteCallback", "1");
                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onFail(String msg) {

                    }
                });

            }
        });

    }

    /**
     * Marks the first entry as done and clears the splash flag, so later resumes may show
     * game_awaken.
     */
    public void ShowFirst(){
        Log.d("test->", "ShowFirst");
        mIsFirstEnter = false;
        mResumeFromSplash = false;
    }

    /**
     * Sends AdCompleteCallback4RW only when onReward fired before onAdClose. If no reward video is
     * ready, only a log line is written and Unity receives nothing.
     */
    public void showRwAd(final String adId) {
        keyReward = false;

        if (SdkManager.isRewardVideoReady()) {
            Log.d("showRwAd", adId);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SdkManager.showRewardVideo(adId, new RewardVideoCallback() {
                        @Override
                        public void onAdShow() {

                        }

                        @Override
                        public void onAdClose() {
                            if (keyReward) {
                                Log.d("showRwAd", "AdCompleteCallback4RW adclose");
                                UnityPlayer.UnitySendMessage("AndroidHelper", "AdCompleteCallback4RW", "1");
                            }
                        }

                        @Override
                        public void onAdClick() {

                        }

                        @Override
                        public void onReward(String positionName, String source, int ecpm) {
                            Log.d("showRwAd", "onReward");
                            keyReward = true;
                        }

                        @Override
                        public void onVideoComplete() {

                        }

                        @Override
                        public void onVideoError(int code, String msg) {
                            Log.d("错误", msg);

                        }

                        @Override
                        public void onFail(String msg) {
                            Log.d("失败", msg);

                        }
                    });
                }
            });
        } else {
            Log.d("showRwAd", "AdCompleteCallback4RW");

        }
    }

    /**
     * Unlike GetInitADInfo, this sends only the SDK params, without the request, to
     * CallBackAdMessage.
     */
    public void GetExtraParams(String msg){
        String params = SdkManager.getExtraParams(msg);
        Log.d("回馈信息", params);
        UnityPlayer.UnitySendMessage("AndroidHelper", "CallBackAdMessage", params);

    }

    public void showSplashAd(final String adid){
        Log.d("showSplashAd",adid);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                    SdkManager.showSplash(adid);
            }
        });
        // The flags are set on the calling thread before the posted showSplash runs, so the resume
        // that follows the splash skips game_awaken and later resumes may show it.
        mIsFirstEnter = false;
        mResumeFromSplash = true;
    }

    /**
     * Maps a numeric id to a Umeng event: 1 to 3 send gkjr, gksl or gksb with lv as the label, 4
     * and 5 send heiye or tiaozhan without a label, and any other number sends um_plus_game_video.
     * Example: id "2" with lv "7" records gksl labelled 7. A non-numeric id makes parseInt throw
     * NumberFormatException.
     */
    public void eventStatistics(String id, String lv) {
        int ID = Integer.parseInt(id);
        if (ID == 1) {
            Log.d("level id:" + ID, "lv:" + lv);
            MobclickAgent.onEvent(this,"gkjr", lv);
        } else if (ID == 2) {
            Log.d("level id:" + ID, "lv:" + lv);
            MobclickAgent.onEvent(this,"gksl", lv);
        } else if (ID == 3) {
            Log.d("level id:" + ID, "lv:" + lv);
            MobclickAgent.onEvent(this,"gksb", lv);
        } else if (ID == 4) {
            Log.d("level id:" + ID, "lv:" + lv);
            MobclickAgent.onEvent(this,"heiye");
        } else if (ID == 5) {
            Log.d("level id:" + ID, "lv:" + lv);
            MobclickAgent.onEvent(this,"tiaozhan");
        } else {
            MobclickAgent.onEvent(this,"um_plus_game_video");
        }
    }

    /**
     * Answers a readiness query by sending "1" to AdReadyCallback when a reward video is ready, or
     * "1" to AdNoAdCallback otherwise.
     */
    public void isCacdy() {
        if (SdkManager.isRewardVideoReady()) {
            UnityPlayer.UnitySendMessage("AndroidHelper", "AdReadyCallback", "1");
        } else {
            UnityPlayer.UnitySendMessage("AndroidHelper", "AdNoAdCallback", "1");

        }
    }

}
