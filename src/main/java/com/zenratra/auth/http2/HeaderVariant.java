/*
 * Tells which frame kind carried a header block: one of three SPDY forms or HTTP/2 HEADERS.
 */
package com.zenratra.auth.http2;

public enum HeaderVariant {
    SPDY_SYN_STREAM,
    SPDY_REPLY,
    SPDY_HEADERS,
    HTTP_20_HEADERS
}
