/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.zenratra.auth.support;

public abstract class BaseSupport {
}
