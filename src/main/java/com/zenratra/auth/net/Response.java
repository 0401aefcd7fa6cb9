/*
 * Holds an HTTP result; errorCode -1 means no server status parsed.
 */
package com.zenratra.auth.net;

import java.util.Map;

public class Response {
    public byte[] body = null;
    public int code = 200;
    public int errorCode = -1;
    public String errorMessage = null;
    public Map headers = null;
}
