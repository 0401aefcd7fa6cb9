/* What was being done when a reported failure happened. */
package com.zenratra.auth.reporting;

public enum ErrorReason {
    FAILED_STORE_ENCRYPTED_DATA,
    FAILED_EXTRACT_ENCRYPTED_DATA
}
