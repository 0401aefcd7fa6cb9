/*
 * Holds one condition string and its priority, which defaults to 1.
 */
package com.zenratra.auth.gdpr;

/**
 * 判断条件
 */
public class Condition {
    public String condition;
    public Integer priority = 1;
}
