/*
 * Declares an empty abstract class in the marker package, without members.
 */
package com.zenratra.auth.marker;

public abstract class EmptyMarkerJ {
}
