/*
 * Hosts the Cocos game and forwards each Android lifecycle callback to SDKWrapper, and several of
 * them to ChannelSDK. It also covers the screen with a full-size splash image at start. onCreate
 * stores the activity in a static field, adds the splash, initializes ChannelSDK and calls
 * initSdk(1). Later, hideSplash hides the image on the UI thread and calls initSdk(2). Most
 * overrides wrap the SDK call in try/finally so the framework's super method still runs if an SDK
 * call throws.
 */
package com.food.dash.diner.craze.happy.ASMR;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cocos.game.ChannelSDK;
import com.cocos.lib.CocosActivity;
import com.cocos.service.SDKWrapper;
import com.zenratra.auth.res.ImageRes;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class AppActivity extends CocosActivity {
    /**
     * Static so the static hideSplash can reach the activity. It is set only in onCreate, so
     * calling hideSplash before that throws NullPointerException.
     */
    private static CocosActivity sCocosActivity;
    private static ImageView sSplashBgImageView;

    public static void hideSplash() {
        // Views may only be changed on the UI thread, so the work is posted there. The view stays
        // non-null after hiding, so every later call runs initSdk(2) again.
        sCocosActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sSplashBgImageView != null) {
                    sSplashBgImageView.setVisibility(View.GONE);
                    ChannelSDK.getInstance().initSdk(2);
                }
            }
        });
    }

    private static void showSplash() {
        // Added on top of the Cocos content and stretched to fill the window with FIT_XY, ignoring
        // the image's aspect ratio.
        sSplashBgImageView = new ImageView(sCocosActivity);
        sSplashBgImageView.setImageResource(ImageRes.splashBackground);
        sSplashBgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        sCocosActivity.addContentView(sSplashBgImageView, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
        ChannelSDK.showResult("App onResult");
        ChannelSDK.getInstance().onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        try{
            SDKWrapper.shared().onBackPressed();
        }finally {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            SDKWrapper.shared().onConfigurationChanged(newConfig);
        } finally {
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKWrapper.shared().init(this);
        // Must be set before showSplash, which builds its ImageView from sCocosActivity.
        sCocosActivity = this;
        showSplash();
        ChannelSDK.getInstance().init(this);
        ChannelSDK.getInstance().initSdk(1);
    }

    @Override
    protected void onDestroy() {
        try {
            // Shuts the SDKs down only when this activity is the task root, so finishing an
            // instance that is not the root leaves the shared SDK state running.
            if (isTaskRoot()) {
                SDKWrapper.shared().onDestroy();

                ChannelSDK.showResult("App onDestroy");
                ChannelSDK.getInstance().onDestroy();
            }
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        try {
            SDKWrapper.shared().onLowMemory();
        } finally {
            super.onLowMemory();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
    }

    @Override
    protected void onPause() {//application to background
        try {
            SDKWrapper.shared().onPause();
            ChannelSDK.getInstance().onPause();
            ChannelSDK.showResult("App onPause");
        } finally {
            super.onPause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        } finally {
            super.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        // Here, and in onStart and onRestart, super runs first and the SDK is notified afterwards.
        // The pause and stop handlers notify the SDK first, inside try.
        super.onResume();
        SDKWrapper.shared().onResume();
        ChannelSDK.showResult("App onResume");
        ChannelSDK.getInstance().onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            SDKWrapper.shared().onSaveInstanceState(outState);
        } finally {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKWrapper.shared().onStart();
    }

    @Override
    protected void onStop() {
        try {
            SDKWrapper.shared().onStop();
        } finally {
            super.onStop();
        }
    }
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Reports every touch to DetectTouchUtils with a fixed tag before normal dispatch. Only
    	// the super call's result decides whether the event was consumed.
    	DetectTouchUtils.activityOnTouch("com.chukong.cocosplay", ev);
		return super.dispatchTouchEvent(ev);
	}

}
