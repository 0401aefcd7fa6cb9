/*
 * Wraps a GoogleSignInAccount so that onActivityResult can store a Google sign-in in
 * LoginResult.account as a LoginAccount.
 */
package com.zenratra.auth.google;

import com.zenratra.auth.account.LoginAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GoogleAccountWrapper implements LoginAccount {

    public GoogleSignInAccount account;

    public GoogleAccountWrapper(GoogleSignInAccount account){
        this.account = account;
    }
}
