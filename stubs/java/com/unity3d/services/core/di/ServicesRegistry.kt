/*
 * Stand-in for Unity Ads' services registry (Unity Ads is not here): services registered under a
 * key and resolved by the same key.
 */
package com.unity3d.services.core.di

class ServicesRegistry {
    private val services = HashMap<ServiceKey, Any>()

    fun register(key: ServiceKey, service: Any) {
        services[key] = service
    }

    fun resolveService(key: ServiceKey): Any = services[key] ?: throw IllegalStateException("No service for $key")
}
