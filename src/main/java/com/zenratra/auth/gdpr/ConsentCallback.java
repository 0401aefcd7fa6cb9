/*
 * Single callback invoked once a consent choice has been recorded.
 */
package com.zenratra.auth.gdpr;

public interface ConsentCallback {
    void onConsent();
}
