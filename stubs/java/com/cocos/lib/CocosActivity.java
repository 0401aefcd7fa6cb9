/*
 * Stand-in for the Cocos engine's activity (the engine is not rebuilt). A plain Activity with an
 * empty frame as content, where the engine would put its GL surface.
 */
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class CocosActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
