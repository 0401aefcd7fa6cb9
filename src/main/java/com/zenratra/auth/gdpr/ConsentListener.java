/*
 * Listener with separate callbacks for accepting or rejecting consent.
 */
package com.zenratra.auth.gdpr;

public interface ConsentListener {
    void onAccept();

    void onReject();
}
