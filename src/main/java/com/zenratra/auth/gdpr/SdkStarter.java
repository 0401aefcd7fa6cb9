/*
 * Start-up entry that initialises DeviceHelper, stores the Application for SdkInit and runs
 * SdkInit.init, logging any exception instead of rethrowing it.
 */
package com.zenratra.auth.gdpr;

import android.app.Application;

import com.zenratra.auth.targeting.DeviceHelper;
import com.zenratra.auth.util.Logger3;

/**
 * 初始化入口
 */
public abstract class SdkStarter {
    public static void start(Application application) {
        DeviceHelper.init(application);
        SdkInit.application = application;
        try {
            SdkInit.getInstance().init();
        } catch (Exception e) {
            Logger3.error(e.getMessage());
        }
    }
}
