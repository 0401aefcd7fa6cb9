/*
 * Declares an empty abstract class; it has no members at all.
 */
package com.zenratra.auth.marker;

public abstract class EmptyMarkerH {
}
