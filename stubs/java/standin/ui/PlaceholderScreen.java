/*
 * Shared by the ad and customer-service stand-ins: a plain full-screen dialog with a title and a
 * Close button (id CLOSE_ID), where the real SDK would show its own screen.
 */
package standin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PlaceholderScreen {
    public static final int CLOSE_ID = 0x7f0f0001;

    public static Dialog show(Activity activity, String title, int backgroundColor, Runnable onClose) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(backgroundColor);
        TextView text = new TextView(activity);
        text.setText(title);
        text.setTextColor(Color.WHITE);
        text.setTextSize(24);
        Button close = new Button(activity);
        close.setId(CLOSE_ID);
        close.setText("Close");
        layout.addView(text);
        layout.addView(close);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        close.setOnClickListener((View v) -> dialog.dismiss());
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
        return dialog;
    }
}
