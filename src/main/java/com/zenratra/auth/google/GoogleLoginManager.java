/*
 * Drives Google sign-in as a shared LoginProvider. login builds a client that also requests
 * the email, keeps it in the static signInClient, and launches its sign-in intent with request
 * code 9001. The host must pass its activity result to onActivityResult, which checks that code
 * and reads the account from the returned intent. It then reports success, cancellation or failure
 * to the listener saved by login. logout signs out through the stored client and clears
 * loginResult, so it reaches Google only after login has created a client.
 */
package com.zenratra.auth.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenratra.auth.util.Logger2;
import com.zenratra.auth.login.LoginProvider;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.social.LoginCallback;
import com.zenratra.auth.callback.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

public class GoogleLoginManager implements LoginProvider {

    public static GoogleSignInClient signInClient;
    /**
     * Returns the one instance created when InstanceHolder is first loaded, so every caller shares
     * listener and loginResult.
     */
    public static GoogleLoginManager getInstance(){
        return InstanceHolder.instance;
    }
    public LoginCallback listener;
    public LoginResult loginResult;
    public String logPrefix = "AuthKit_[GoogleLogin] ";

    @Override
    public void login(Activity activity, LoginCallback listener) {
        // Kept in a field because the outcome arrives later in onActivityResult; calling
        // login again before then replaces the listener that will be told.
        this.listener = listener;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Built from the application context and kept static so that logout can sign out the same
        // client.
        signInClient = GoogleSignIn.getClient(activity.getApplicationContext(), gso);
        Intent signInIntent = signInClient.getSignInIntent();
        // This request code must equal the one checked in onActivityResult, or the sign-in result
        // is ignored.
        safedkStartActivityForResult(activity, signInIntent, 9001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results carrying any other request code are left untouched.
        if (requestCode == 9001) {
            if(Logger2.isDebug()){
                Logger2.log(logPrefix + "onActivityResult");
            }
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Throws ApiException when sign-in did not complete, which sends control to the
                // catch below.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String name = account.getDisplayName();
                String account_id = account.getId();
                String email = account.getEmail();
                Logger2.log(logPrefix + "_account: " + name + "_" + email + "_" + account_id);
                // An account whose id is null or empty is reported as failure code 3, and no
                // loginResult is stored.
                if(TextUtils.isEmpty(account_id)){
                    if(this.listener != null){
                        this.listener.onFailure(SType.GOOGLE, 3, "Can't get google account");
                    }
                    return;
                }

                //初始化Google账号相关信息
                GoogleAccountWrapper wrapper = new GoogleAccountWrapper(account);
                LoginResult result = new LoginResult();
                result.account = wrapper;
                result.type = SType.GOOGLE;
                result.displayName = name;
                result.userId = account_id;
                result.sAccount = account_id;
                // Stored before the listener is notified, so loginResult already holds the account
                // when onLoginSuccess runs.
                loginResult = result;
                if(this.listener != null){
                    this.listener.onSuccess(result);
                }

            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                if(Logger2.isDebug()){
                    Logger2.log(logPrefix + " error: " + e.getStatusCode());
                }
                // Both cancel status codes lead to onLoginCancelled; any other status code is
                // passed on as the failure code, together with the exception message.
                if(e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                        || e.getStatusCode() == GoogleSignInStatusCodes.CANCELED){
                    if(this.listener != null){
                        this.listener.onCancel(SType.GOOGLE);
                    }
                }else{
                    if(this.listener != null){
                        this.listener.onFailure(SType.GOOGLE, e.getStatusCode(), e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public boolean logout(Context context) {
        if(Logger2.isDebug()){
            Logger2.log(logPrefix + "logout");
        }
        try {
            // signInClient is null when login was never called; in that case only loginResult
            // is cleared.
            if(signInClient != null) {
                signInClient.signOut();
            }
            loginResult = null;
        }catch (Exception e){
            Logger2.logError(e);
            // If signOut throws, the method returns false and loginResult keeps its old value,
            // because the clearing line is never reached.
            return false;
        }

        return true;
    }

    // Starts the activity through SafeDK's brand-safety click detection.
    public static void safedkStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent returns without starting anything, after the log line above has already
        // been written.
        if (intent == null) {
            return;
        }
        // The intent goes through detectAdClick before the activity is started.
        BrandSafetyUtils.detectAdClick(intent, "com.applovin");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Holder class whose static field is set on first access, which creates the singleton lazily.
     */
    public abstract static class InstanceHolder {
        public static GoogleLoginManager instance = new GoogleLoginManager();
    }
}
