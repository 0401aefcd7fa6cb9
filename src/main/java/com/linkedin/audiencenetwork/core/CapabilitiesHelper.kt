package com.linkedin.audiencenetwork.core

import android.content.Context
import android.content.pm.PackageManager

/**
 * Answers what the hosting app allows the SDK to do.
 */
class CapabilitiesHelper(private val appContext: Context) {
    /**
     * Null when the check itself fails.
     */
    fun isPermissionGranted(permission: String): Boolean? = try {
        appContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    } catch (e: Exception) {
        null
    }
}
