/*
 * Reviews and contact: ReviewContactUs opens a mail to the support address with the script's text,
 * ReviewCommentToShop opens the app's store page, and requestReviewFlow asks Play for the in-app
 * review and launches it when Play hands out a ticket.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class AppReviewSDK {
    private static AppReviewSDK instance;
    public static AppReviewSDK getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new AppReviewSDK();
        return instance;
    }

    private static final String CONTACT_MAIL = "support@accountmail.example";
    private Activity context;
    /**
     * 初始化SDK
     */
    public void initSDK(Activity activity) {
        ChannelSDK.showResult("AppReviewSDK initSDK");
        this.context = activity;
    }

    public void ReviewContactUs(String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + CONTACT_MAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getPackageName());
        intent.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(intent);
    }

    public void ReviewCommentToShop() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public void requestReviewFlow() {
        final ReviewManager manager = ReviewManagerFactory.create(context);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                manager.launchReviewFlow(context, task.getResult());
            } else {
                ChannelSDK.showResult("AppReviewSDK requestReviewFlow failed: " + task.getException());
            }
        });
    }
}
