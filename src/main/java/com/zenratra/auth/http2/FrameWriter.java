/*
 * Writes frames for the same kind of connection that FrameReader reads. connectionPreface comes
 * first on a connection, and flush is a separate call from the frame writes.
 */
package com.zenratra.auth.http2;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import okio.Buffer;

public interface FrameWriter extends Closeable {
    void connectionPreface() throws IOException;

    /**
     * Given the peer's Settings, unlike settings, which is given a Settings to write.
     */
    void applySettings(Settings peerSettings) throws IOException;

    void synStream(boolean outFinished, boolean inFinished, int streamId, int associatedStreamId, List headerBlock) throws IOException;

    void rstStream(int streamId, ErrorCode errorCode) throws IOException;

    int maxDataLength();

    void data(boolean outFinished, int streamId, Buffer source, int byteCount) throws IOException;

    void flush() throws IOException;

    void settings(Settings settings) throws IOException;

    void ping(boolean ack, int payload1, int payload2) throws IOException;

    /**
     * Takes the debug data as a byte array, where the reader's goAway gives it as a ByteString.
     */
    void goAway(int lastGoodStreamId, ErrorCode errorCode, byte[] debugData) throws IOException;

    void windowUpdate(int streamId, long windowSizeIncrement) throws IOException;
}
