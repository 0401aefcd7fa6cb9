/*
 * Filters SDK messages and writes them to Android logcat. Each public method fixes a level and
 * passes the message to one private check. That check drops the message when logging is disabled
 * or when the message ranks below the configured level; otherwise it calls the matching Log
 * method.
 */
package com.linkedin.audiencenetwork.core.logging

import android.util.Log

/**
 * Writes the SDK's messages to logcat under "prefixTag-tag", skipping those below the level. The
 * message is a lambda, so it is only built when it is written.
 */
class Logger(private val level: LogcatLoggingLevel, private val prefixTag: String) {
    fun debug(tag: String, message: () -> String) = log(LogcatLoggingLevel.DEBUG, tag, message, null)

    fun info(tag: String, message: () -> String) = log(LogcatLoggingLevel.INFO, tag, message, null)

    fun warn(tag: String, message: () -> String) = log(LogcatLoggingLevel.WARN, tag, message, null)

    fun warn(tag: String, message: () -> String, throwable: Throwable?) =
        log(LogcatLoggingLevel.WARN, tag, message, throwable)

    fun error(tag: String, message: () -> String) = log(LogcatLoggingLevel.ERROR, tag, message, null)

    fun error(tag: String, message: () -> String, throwable: Throwable?) =
        log(LogcatLoggingLevel.ERROR, tag, message, throwable)

    private fun log(messageLevel: LogcatLoggingLevel, tag: String, message: () -> String, throwable: Throwable?) {
        // Levels compare by enum declaration order, DEBUG < INFO < WARN < ERROR. With the level
        // set to WARN, a DEBUG or INFO message is dropped before its lambda ever runs.
        if (level == LogcatLoggingLevel.DISABLED || messageLevel < level) return
        val fullTag = "$prefixTag-$tag"
        when (messageLevel) {
            LogcatLoggingLevel.DEBUG -> Log.d(fullTag, message(), throwable)
            LogcatLoggingLevel.INFO -> Log.i(fullTag, message(), throwable)
            LogcatLoggingLevel.WARN -> Log.w(fullTag, message(), throwable)
            else -> Log.e(fullTag, message(), throwable)
        }
    }
}
