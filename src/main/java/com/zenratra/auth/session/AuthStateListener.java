/* Told of every change of the signed-in user (setAutoUser, logout); newUser is null after a logout. */
package com.zenratra.auth.session;

import com.zenratra.auth.m.YFAutoUser;

public interface AuthStateListener {
    void onAuthStateChanged(YFAutoUser oldUser, YFAutoUser newUser);
}
