package com.linkedin.audiencenetwork.core

/**
 * This is the base interface for all services within the SDK. It determines the basic functions all services need to
 * provide. Services may provide additional functions beyond these functions.
 */
public interface Service {
    /**
     * Starts the initialization of the service.
     *
     * @param complete Will be called once the initialization of the service has completed.
     */
    public fun initialize(complete: (Boolean) -> Unit)

    /**
     * @return true if the underlying implementation has been initialized.
     */
    public fun isInitialized(): Boolean

    /**
     * Shuts down the service.
     */
    public fun shutdown()
}
