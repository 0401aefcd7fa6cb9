/*
 * Application entry point that lets DexBridge run before the base Application.onCreate, then
 * completes normal creation and starts SdkStarter.
 */
package com.food.dash.diner.craze.happy.ASMR;

import android.app.Application;
import android.content.Context;

import com.zenratra.auth.gdpr.SdkStarter;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * 游戏以及插件初始化相关内容
 */
public class MyGameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        System.out.println("Cooking log:  MyGameApplication attachBaseContext");

    }


    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/food/dash/diner/craze/happy/ASMR/MyGameApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        performOnCreate(this);
    }

    /**
     * Static, so it reaches Application.onCreate through the private superOnCreate, because a
     * static method cannot call super. SdkStarter.start runs only after base creation finishes.
     */
    public static void performOnCreate(MyGameApplication app) {
        app.superOnCreate();
        System.out.println("Cooking log:  MyGameApplication on Create");
        SdkStarter.start(app);
    }

    private void superOnCreate() {
        super.onCreate();
    }

}
