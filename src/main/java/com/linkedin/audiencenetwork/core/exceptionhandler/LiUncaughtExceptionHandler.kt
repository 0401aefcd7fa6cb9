package com.linkedin.audiencenetwork.core.exceptionhandler

import com.linkedin.audiencenetwork.core.logging.Logger

/**
 * Reports exceptions the SDK caught. They are logged; when the host did not ask for SDK crashes
 * to be handled gracefully, the exception is thrown again.
 */
class LiUncaughtExceptionHandler(
    private val logger: Logger,
    private val handleSdkCrashesGracefully: Boolean,
) {
    fun reportNonFatalAndThrowInDebug(tag: String, message: (() -> String)? = null, throwable: Throwable) {
        logger.error(tag, message ?: { throwable.toString() }, throwable)
        if (!handleSdkCrashesGracefully) throw throwable
    }
}
