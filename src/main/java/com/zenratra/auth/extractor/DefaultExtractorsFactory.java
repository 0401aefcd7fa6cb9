/*
 * Implements the media3 ExtractorsFactory contract by delegating every call to
 * ExtractorsFactoryHelper and passing itself as the factory, so the helper decides each result.
 */
package com.zenratra.auth.extractor;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.text.SubtitleParser;

import java.util.List;
import java.util.Map;

/**
 * 默认提供者工厂类
 *
 * Default extractors factory class
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {

    @Override
    public ExtractorsFactory setSubtitleParserFactory(
            SubtitleParser.Factory subtitleParserFactory) {
        // The helper hands back this same instance and does not store the subtitle parser factory,
        // so chained calls keep using this object.
        return ExtractorsFactoryHelper.withSubtitleParser(this, subtitleParserFactory);
    }

    @Override
    public ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(
            boolean textTrackTranscodingEnabled) {
        return ExtractorsFactoryHelper.withTranscoding(this, textTrackTranscodingEnabled);
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
        // The helper calls back into the no-argument overload below, so the URI and response
        // headers do not change the outcome, which is always an empty array.
        return ExtractorsFactoryHelper.createExtractors(this, uri, responseHeaders);
    }

    @Override
    public Extractor[] createExtractors() {
        return ExtractorsFactoryHelper.createEmptyExtractors();
    }
}
