/*
 * Declares an abstract class that adds no state or behavior.
 */
package com.zenratra.auth.marker;

public abstract class EmptyMarkerS {
}
