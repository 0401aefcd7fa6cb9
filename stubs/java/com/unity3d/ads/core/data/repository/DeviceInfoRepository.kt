/*
 * Stand-in for Unity Ads' device-info repository (Unity Ads is not here): the type only.
 */
package com.unity3d.ads.core.data.repository

interface DeviceInfoRepository
