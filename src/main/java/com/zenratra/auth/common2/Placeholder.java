/*
 * Declares an empty abstract class with no members or behaviour.
 */
package com.zenratra.auth.common2;

public abstract class Placeholder {
}
