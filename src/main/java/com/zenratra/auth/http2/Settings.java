/*
 * The settings a SETTINGS frame carries, as FrameReader hands them on and FrameWriter writes them.
 */
package com.zenratra.auth.http2;

public final class Settings {
}
