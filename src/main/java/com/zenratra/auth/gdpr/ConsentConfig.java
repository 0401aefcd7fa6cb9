/*
 * Plain holder of four public strings; it carries no logic.
 */
package com.zenratra.auth.gdpr;

public class ConsentConfig {

    public String code;

    public String message;

    public String url;

    public String token;

}
