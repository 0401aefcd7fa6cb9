/*
 * Stand-in for Unity Ads' service key (Unity Ads is not here): a service's name and class.
 */
package com.unity3d.services.core.di

import kotlin.reflect.KClass

data class ServiceKey(val named: String, val instanceClass: KClass<*>)
