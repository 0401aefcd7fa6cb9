/*
 * Offers a static reset hook for a timestamp seeker that currently does nothing.
 */
package com.zenratra.auth.extractor;

import androidx.media3.extractor.BinarySearchSeeker;

/**
 * 搜索辅助类
 *
 * Search helper class
 */
public abstract class SeekerHelper {

    public static void reset(BinarySearchSeeker.TimestampSeeker seeker) {}
}
