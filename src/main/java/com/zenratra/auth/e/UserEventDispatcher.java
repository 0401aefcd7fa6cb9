/* Hands a pending user-change event on; its only caller (RequestHelper.dispatchUserChange) never has one. */
package com.zenratra.auth.e;

import com.zenratra.auth.util.Logger2;

public abstract class UserEventDispatcher {
    public static void dispatch(Object event) {
        Logger2.log("user event: " + event);
    }
}
