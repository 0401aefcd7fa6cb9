/* The provider's own account object carried in LoginResult.account. */
package com.zenratra.auth.account;

public interface LoginAccount {
}
