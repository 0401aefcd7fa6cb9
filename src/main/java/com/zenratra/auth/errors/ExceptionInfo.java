/* A caught exception reduced to what a report needs: the reason, the exception's class and message. */
package com.zenratra.auth.errors;

import com.zenratra.auth.reporting.ErrorReason;

public class ExceptionInfo {
    public final ErrorReason reason;
    public final String type;
    public final String message;

    public ExceptionInfo(ErrorReason reason, String type, String message) {
        this.reason = reason;
        this.type = type;
        this.message = message;
    }

    public static ExceptionInfo fromException(Exception e, ErrorReason reason) {
        return new ExceptionInfo(reason, e.getClass().getName(), e.getMessage());
    }

    @Override
    public String toString() {
        return reason + " " + type + ": " + message;
    }
}
