/*
 * Launch screen that shows the splash layout and starts UnityPlayerActivity unless one has already
 * registered itself. It finishes itself in every case, so it never stays on the back stack.
 */
package com.pridavel.game.wpfcd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity {

    public static Activity mUnityActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.unity3d.player.R.layout.activity_splash);

        // UnityPlayerActivity sets this field in its onCreate, so a relaunch while the game is
        // alive only closes this screen.
        if(mUnityActivity == null){
            Intent intent = new Intent(this, UnityPlayerActivity.class);
            startActivity(intent);
        }
        finish();


    }
}
