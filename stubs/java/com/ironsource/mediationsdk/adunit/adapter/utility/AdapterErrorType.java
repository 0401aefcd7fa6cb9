/* Stand-in for ironSource's adapter error kind; nothing here names a kind, so it holds none. */
package com.ironsource.mediationsdk.adunit.adapter.utility;

public enum AdapterErrorType {
}
