/*
 * Which game-code hosts ApiEndpoints uses: the in-land (China) ones when GameCodeClient.setInLand(true)
 * was called, read again on every call.
 */
package com.zenratra.auth.api;

import com.zenratra.auth.gamecode.GameCodeClient;

public class Environment {
    public static boolean isChina() {
        return GameCodeClient.getInstance().isInLand();
    }
}
