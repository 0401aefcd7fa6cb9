/*
 * Static backing for DefaultExtractorsFactory: both configuration methods return the factory they
 * were given, and extractor creation ends in a fresh zero-length array.
 */
package com.zenratra.auth.extractor;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.text.SubtitleParser;

import java.util.List;
import java.util.Map;

public abstract class ExtractorsFactoryHelper {

    public static Extractor[] createExtractors(
            ExtractorsFactory factory,
            Uri uri,
            Map<String, List<String>> responseHeaders) {
        // Delegates to the factory's no-argument createExtractors; for DefaultExtractorsFactory
        // that resolves to createEmptyExtractors, so the URI and headers are never read.
        return factory.createExtractors();
    }

    public static ExtractorsFactory withTranscoding(
            ExtractorsFactory factory, boolean enabled) {
        return factory;
    }

    public static ExtractorsFactory withSubtitleParser(
            ExtractorsFactory factory,
            SubtitleParser.Factory subtitleParserFactory) {
        return factory;
    }

    public static Extractor[] createEmptyExtractors() {
        // Allocates a new zero-length array on each call, so callers get an empty extractor list
        // rather than null.
        return new Extractor[0];
    }
}
