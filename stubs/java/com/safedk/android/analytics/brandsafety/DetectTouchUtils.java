/* Stand-in for SafeDK's touch reporting: SafeDK is not here, so touches are only passed on. */
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public class DetectTouchUtils {
    public static void activityOnTouch(String sdkPackage, MotionEvent event) {}
}
