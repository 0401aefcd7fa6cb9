/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.zenratra.auth.player;

public abstract class PlayerBase {
}
