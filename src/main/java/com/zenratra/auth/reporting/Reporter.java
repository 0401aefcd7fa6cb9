/* Records caught failures in the error log, with their category. */
package com.zenratra.auth.reporting;

import com.zenratra.auth.errors.ExceptionInfo;
import com.zenratra.auth.util.Logger2;

public abstract class Reporter {
    public static void report(ErrorCategory category, ExceptionInfo info) {
        Logger2.error(category + ": " + info);
    }
}
