/* Stand-in for the Easpro analytics SDK's init callback: onInitSuccess, or a(message) on failure. */
package com.zenratra.auth.v4;

public interface b {
    void onInitSuccess();

    void a(String message);
}
