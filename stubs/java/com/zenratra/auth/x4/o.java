/* Stand-in for the Easpro analytics SDK's text helper: c(text) tells whether the text is not empty. */
package com.zenratra.auth.x4;

public final class o {
    public static boolean c(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
