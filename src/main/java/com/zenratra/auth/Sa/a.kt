package com.zenratra.auth.Sa

/**
 * A value created on first get(): dagger's Lazy under its short name.
 */
typealias a<T> = dagger.Lazy<T>
