/*
 * Example: a registry holding the five services, and the init-request payload built from it.
 * Run: mvn -o -q test -Dtest=PayloadExample
 */
package examples

import android.app.Application
import com.unity3d.ads.core.configuration.MediationInitBlobMetadataReader
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.LegacyUserConsentRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetClientInfo
import com.unity3d.services.core.di.InitializationRequestPayloadProvider
import com.unity3d.services.core.di.ServiceKey
import com.unity3d.services.core.di.ServicesRegistry
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Robolectric runs the test on the JVM with a plain Application, so Android classes resolve
 * without a device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PayloadExample {
    @Test
    fun run() {
        val registry = ServicesRegistry()
        // Each key pairs an empty name with the class of the interface being registered, and each
        // object overrides only toString, giving it a readable name when printed.
        registry.register(ServiceKey("", GetClientInfo::class), object : GetClientInfo { override fun toString() = "clientInfo" })
        registry.register(ServiceKey("", SessionRepository::class), object : SessionRepository { override fun toString() = "session" })
        registry.register(ServiceKey("", DeviceInfoRepository::class), object : DeviceInfoRepository { override fun toString() = "deviceInfo" })
        registry.register(ServiceKey("", LegacyUserConsentRepository::class), object : LegacyUserConsentRepository { override fun toString() = "consent" })
        registry.register(ServiceKey("", MediationInitBlobMetadataReader::class), object : MediationInitBlobMetadataReader { override fun toString() = "mediationBlob" })
        // Invoking the provider as a function builds the payload from the registry; the result is
        // printed, not asserted, so the test passes whatever it holds unless the call throws.
        println("payload: " + InitializationRequestPayloadProvider(registry)())
    }
}
