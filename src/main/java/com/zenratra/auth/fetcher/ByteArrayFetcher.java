/*
 * Adapts a raw byte array into a ByteBuffer that wraps the same array without copying; the options
 * object is not used.
 */
package com.zenratra.auth.fetcher;

import com.zenratra.auth.i2.FetchOptions;

import java.nio.ByteBuffer;

public final class ByteArrayFetcher implements Fetcher {

    public ByteBuffer toByteBuffer(byte[] data, FetchOptions options) {
        return ByteBuffer.wrap(data);
    }

    @Override
    public Object fetch(Object data, FetchOptions options) {
        return toByteBuffer((byte[]) data, options);
    }
}
