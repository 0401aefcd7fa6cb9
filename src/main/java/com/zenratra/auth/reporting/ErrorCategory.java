/* Kinds of failure Reporter records. */
package com.zenratra.auth.reporting;

public enum ErrorCategory {
    ENCRYPTION_EXCEPTION
}
