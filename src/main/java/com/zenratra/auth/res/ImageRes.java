/* Drawable ids used by the app shell. */
package com.zenratra.auth.res;

import com.food.dash.diner.craze.happy.ASMR.R;

public class ImageRes {
    public static final int splashBackground = R.drawable.splash_background;
}
