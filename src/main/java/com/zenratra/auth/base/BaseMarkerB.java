/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.zenratra.auth.base;

public abstract class BaseMarkerB {
}
