package com.zenratra.auth.base2;

/**
 * 占位类
 */
public abstract class Placeholder {
}
