/*
 * Reads incoming frames for an HTTP/2 or SPDY-style connection. Each nextFrame call hands what it
 * reads to the matching Handler callback, so a reader loop keeps calling it with one handler.
 */
package com.zenratra.auth.http2;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import okio.BufferedSource;
import okio.ByteString;

public interface FrameReader extends Closeable {
    boolean nextFrame(FrameReader.Handler handler) throws IOException;

    public interface Handler {
        /**
         * The payload is read from source, with its length and padding given as separate values.
         */
        void data(boolean inFinished, int streamId, BufferedSource source, int length, int padding) throws IOException;

        /**
         * headersMode tells which SPDY or HTTP/2 frame kind carried the header block.
         */
        void headers(boolean outFinished, boolean inFinished, int streamId, int associatedStreamId, List headerBlock, HeaderVariant headersMode);

        void rstStream(int streamId, ErrorCode errorCode);

        void settings(boolean clearPrevious, Settings settings);

        void ackSettings();

        /**
         * ack tells a reply apart from a request; the two ints carry the ping payload.
         */
        void ping(boolean ack, int payload1, int payload2);

        void goAway(int lastGoodStreamId, ErrorCode errorCode, ByteString debugData);

        void windowUpdate(int streamId, long windowSizeIncrement);

        void priority(int streamId, int streamDependency, int weight, boolean exclusive);

        void pushPromise(int streamId, int promisedStreamId, List requestHeaders);
    }
}
