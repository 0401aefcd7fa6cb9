/* The label callback StorageAgentSDK passes: b(time) = onTimeReceived, a(code, message) = onLabelFailed. */
package com.zenratra.auth.A4;

import com.zenratra.auth.callback.LabelCallback;

public interface d extends LabelCallback {
    void b(long archiveTime);

    void a(int code, String message);

    default void onTimeReceived(long archiveTime) {
        b(archiveTime);
    }

    default void onLabelFailed(int code, String message) {
        a(code, message);
    }
}
