/*
 * Assembles an AndroidGetInitializationRequestPayload on demand by resolving each of its five
 * collaborators from the shared ServicesRegistry passed in at construction.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.configuration.MediationInitBlobMetadataReader
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.LegacyUserConsentRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetInitializationRequestPayload
import com.unity3d.ads.core.domain.GetClientInfo
import com.unity3d.ads.core.domain.GetInitializationRequestPayload

/**
 * Acts as a no-argument factory function, so callers invoke it directly, and each call builds a
 * new payload object around whatever the registry returns at that moment.
 */
internal class InitializationRequestPayloadProvider(
    private val registry: ServicesRegistry,
) : () -> GetInitializationRequestPayload {
    override fun invoke(): GetInitializationRequestPayload {
        // Every collaborator is looked up by its class, with the same name argument for all five,
        // and cast with a plain `as`, so a registry entry of another type throws
        // ClassCastException here.
        return AndroidGetInitializationRequestPayload(
            getClientInfo = registry.resolveService(
                ServiceKey("", GetClientInfo::class)
            ) as GetClientInfo,
            sessionRepository = registry.resolveService(
                ServiceKey("", SessionRepository::class)
            ) as SessionRepository,
            deviceInfoRepository = registry.resolveService(
                ServiceKey("", DeviceInfoRepository::class)
            ) as DeviceInfoRepository,
            legacyUserConsentRepository = registry.resolveService(
                ServiceKey("", LegacyUserConsentRepository::class)
            ) as LegacyUserConsentRepository,
            mediationInitBlobMetadataReader = registry.resolveService(
                ServiceKey("", MediationInitBlobMetadataReader::class)
            ) as MediationInitBlobMetadataReader,
        )
    }
}
