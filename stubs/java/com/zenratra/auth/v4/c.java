/* Stand-in for the Easpro analytics SDK's server-time callback: onSuccess(time), or a(code, message). */
package com.zenratra.auth.v4;

public interface c {
    void onSuccess(String time);

    void a(int code, String message);
}
