/*
 * Stand-in for Unity Ads' Android init-request payload (Unity Ads is not here): holds the services
 * the payload is built from.
 */
package com.unity3d.ads.core.domain

import com.unity3d.ads.core.configuration.MediationInitBlobMetadataReader
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.LegacyUserConsentRepository
import com.unity3d.ads.core.data.repository.SessionRepository

data class AndroidGetInitializationRequestPayload(
    val getClientInfo: GetClientInfo,
    val sessionRepository: SessionRepository,
    val deviceInfoRepository: DeviceInfoRepository,
    val legacyUserConsentRepository: LegacyUserConsentRepository,
    val mediationInitBlobMetadataReader: MediationInitBlobMetadataReader,
) : GetInitializationRequestPayload
