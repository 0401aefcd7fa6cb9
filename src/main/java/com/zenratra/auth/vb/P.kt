/*
 * The coroutine scope the phase coroutines run in (kotlinx.coroutines.CoroutineScope) under its short name.
 */
package com.zenratra.auth.vb

typealias P = kotlinx.coroutines.CoroutineScope
