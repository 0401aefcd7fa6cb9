/*
 * The error code of an RST_STREAM or GOAWAY frame; the frame helpers only pass it on.
 */
package com.zenratra.auth.http2;

public enum ErrorCode {
}
