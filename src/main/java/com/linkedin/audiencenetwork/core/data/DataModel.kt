package com.linkedin.audiencenetwork.core.data

/**
 * Marks the SDK's data models (stored in the key-value store and the network cache).
 */
interface DataModel
