/*
 * Checks that InitializationRequestPayloadProvider builds its payload from the services held in a
 * ServicesRegistry. The test registers one anonymous implementation of each of five interfaces,
 * each under a ServiceKey made of an empty name and the interface's class. It then invokes the
 * provider and compares the result with an AndroidGetInitializationRequestPayload built directly
 * from the same five objects.
 */
package com.unity3d.services.core.di

import android.app.Application
import com.unity3d.ads.core.configuration.MediationInitBlobMetadataReader
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.LegacyUserConsentRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetInitializationRequestPayload
import com.unity3d.ads.core.domain.GetClientInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InitializationRequestPayloadProviderTest {
    @Test
    fun payloadIsBuiltFromTheRegistrysServices() {
        val registry = ServicesRegistry()
        val clientInfo = object : GetClientInfo {}
        val session = object : SessionRepository {}
        val device = object : DeviceInfoRepository {}
        val consent = object : LegacyUserConsentRepository {}
        val blob = object : MediationInitBlobMetadataReader {}
        // The equality check at the end can pass only if the provider resolves these same
        // instances, so these keys must match the ones it looks up.
        registry.register(ServiceKey("", GetClientInfo::class), clientInfo)
        registry.register(ServiceKey("", SessionRepository::class), session)
        registry.register(ServiceKey("", DeviceInfoRepository::class), device)
        registry.register(ServiceKey("", LegacyUserConsentRepository::class), consent)
        registry.register(ServiceKey("", MediationInitBlobMetadataReader::class), blob)
        val provider = InitializationRequestPayloadProvider(registry)
        // The anonymous objects keep identity equality, so only the exact registered instances,
        // passed in this order, can make the two payloads compare equal.
        assertEquals(AndroidGetInitializationRequestPayload(clientInfo, session, device, consent, blob), provider())
    }
}
