/*
 * Static pass-through helpers for extractors: unwrap hands back its argument unchanged, and
 * getExtractorList always returns an empty immutable list, whatever wrapper it is given.
 */
package com.zenratra.auth.extractor;

import androidx.media3.extractor.Extractor;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * 提供者工具类
 *
 * Extractor utils class
 */
public abstract class ExtractorUtils {
    public ExtractorUtils() {}

    public static Extractor unwrap(Extractor extractor) {
        return extractor;
    }

    public static List getExtractorList(Extractor wrapper) {
        return ImmutableList.of();
    }
}
