/* Result of the cloud archive's version query (GETVER): its time, 0 when there is none, or a code. */
package com.zenratra.auth.callback;

public interface RemoteTimeCallback {
    void onTimeReceived(long archiveTime);

    void onFailed(int code, String message);
}
