/*
 * Declares an abstract class with no fields, methods or constructors.
 */
package com.zenratra.auth.marker;

public abstract class EmptyMarkerI {
}
