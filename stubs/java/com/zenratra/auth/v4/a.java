/* Stand-in for the Easpro analytics SDK's exit callback (the SDK is not here). */
package com.zenratra.auth.v4;

public interface a {
    void a();
}
