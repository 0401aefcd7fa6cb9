/*
 * Stand-in for Unity Ads' mediation init-blob metadata reader (Unity Ads is not here): the type only.
 */
package com.unity3d.ads.core.configuration

interface MediationInitBlobMetadataReader
