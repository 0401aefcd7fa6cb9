/*
 * Stand-in for Unity Ads' client-info use case (Unity Ads is not here): the type only.
 */
package com.unity3d.ads.core.domain

interface GetClientInfo
