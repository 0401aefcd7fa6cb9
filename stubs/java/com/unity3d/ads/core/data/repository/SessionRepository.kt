/*
 * Stand-in for Unity Ads' session repository (Unity Ads is not here): the type only.
 */
package com.unity3d.ads.core.data.repository

interface SessionRepository
