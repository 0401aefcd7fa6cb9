/*
 * Argument checks: checkNotNull rejects a null value with a NullPointerException naming the parameter.
 */
package com.zenratra.auth.checks;

public abstract class ParamChecks {
    public static void checkNotNull(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + paramName);
        }
    }
}
