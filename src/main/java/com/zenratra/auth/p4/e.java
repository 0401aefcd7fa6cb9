/* What the script side reads of api.GameCodeInfo: a = gameCode, b = content. */
package com.zenratra.auth.p4;

public interface e {
    String a();

    String b();
}
