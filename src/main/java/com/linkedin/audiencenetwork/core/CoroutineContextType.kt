package com.linkedin.audiencenetwork.core

/**
 * Names which of the SDK's coroutine contexts a parameter receives.
 */
annotation class CoroutineContextType(val value: String) {
    companion object {
        const val DEFAULT_COROUTINE_CONTEXT = "DEFAULT_COROUTINE_CONTEXT"
        const val IO_COROUTINE_CONTEXT = "IO_COROUTINE_CONTEXT"
        const val MAIN_COROUTINE_CONTEXT = "MAIN_COROUTINE_CONTEXT"
    }
}
