/* Stand-in for the Facebook SDK's exception (a failed sign-in). */
package com.facebook;

public class FacebookException extends RuntimeException {
}
