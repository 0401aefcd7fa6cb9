/*
 * A service that ReloadTask asks to reload.
 */
package com.zenratra.auth.task;

public interface AdsService {
    void reload();
}
