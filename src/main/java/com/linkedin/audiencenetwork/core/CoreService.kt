package com.linkedin.audiencenetwork.core

import android.net.ConnectivityManager

/**
 * The core service of the SDK.
 */
interface CoreService : Service {
    /**
     * Adds a callback for network changes.
     */
    public fun addNetworkCallback(callback: ConnectivityManager.NetworkCallback)

    /**
     * Removes a callback previously added with [addNetworkCallback].
     */
    public fun removeNetworkCallback(callback: ConnectivityManager.NetworkCallback)

    /**
     * Fetches the bidder token.
     */
    public suspend fun fetchBidderToken(): String?

    /**
     * Adds a callback for app component events.
     */
    public fun addAppComponentCallback(callback: () -> Unit)
}
