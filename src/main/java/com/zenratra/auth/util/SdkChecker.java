/* Tells whether an optional SDK is in the app, by one of its class names. */
package com.zenratra.auth.util;

public abstract class SdkChecker {
    public static boolean hasClass(String className) {
        try {
            Class.forName(className, false, SdkChecker.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
