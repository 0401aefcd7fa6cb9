/* One social sign-in provider, as SocialLoginManager drives it. */
package com.zenratra.auth.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenratra.auth.social.LoginCallback;

/**
 * login only starts the sign-in; the outcome reaches the callback after the host forwards its
 * activity result to onActivityResult.
 */
public interface LoginProvider {
    void login(Activity activity, LoginCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean logout(Context context);
}
