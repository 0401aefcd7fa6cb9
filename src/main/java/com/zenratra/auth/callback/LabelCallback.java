/* Result of a cloud label (SETLABEL): the archive time the server gave it, or a code. */
package com.zenratra.auth.callback;

public interface LabelCallback {
    void onTimeReceived(long archiveTime);

    void onLabelFailed(int code, String message);
}
