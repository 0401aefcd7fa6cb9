package com.linkedin.audiencenetwork.core

/**
 * Names the SDK module a dependency belongs to.
 */
annotation class ModuleType(val value: String) {
    companion object {
        const val CORE_MODULE = "CORE_MODULE"
    }
}
