/*
 * Application start-up that installs MultiDex and then starts Umeng analytics with the key and
 * channel held as statics on UnityPlayerActivity.
 */
package com.pridavel.game.wpfcd;

import android.app.Application;

import androidx.multidex.MultiDex;

import com.qmwan.merge.SdkManager;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);

        SdkManager.initUM(this, UnityPlayerActivity.umengKey, UnityPlayerActivity.channel);
    }

}
