/*
 * Abstract class with no members, usable only as a base type.
 */
package com.zenratra.auth.common;

public abstract class EmptyBase {}
