/*
 * Wraps TrackOutput.sampleData calls with the sample data part fixed at 0, and lets the DataReader
 * variant's IOException escape without a throws clause on readSampleData.
 */
package com.zenratra.auth.extractor;

import androidx.media3.common.DataReader;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.TrackOutput;

import java.io.IOException;

public abstract class TrackOutputHelper {

    public static void writeSampleData(
            TrackOutput trackOutput, ParsableByteArray data, int length) {
        trackOutput.sampleData(data, length, 0);
    }

    public static int readSampleData(
            TrackOutput trackOutput, DataReader data, int length, boolean allowEndOfInput) {
        try {
            // Returns whatever the track output reports for the read, unchanged.
            return trackOutput.sampleData(data, length, allowEndOfInput, 0);
        } catch (IOException e) {
            // sneakyThrow never returns; the throw keyword is there only so the compiler sees the
            // method exit, and the original IOException propagates unwrapped.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception passes through as the same
        // object and type.
        throw (T) thrown;
    }
}
