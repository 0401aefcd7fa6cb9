/*
 * Stand-in for Unity Ads' init-request payload use case (Unity Ads is not here): the type only.
 */
package com.unity3d.ads.core.domain

interface GetInitializationRequestPayload
