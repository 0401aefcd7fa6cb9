/*
 * Stand-in for Unity Ads' legacy user-consent repository (Unity Ads is not here): the type only.
 */
package com.unity3d.ads.core.data.repository

interface LegacyUserConsentRepository
