package com.linkedin.audiencenetwork

import android.app.Application
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.StandInServer

/**
 * Example: starts the audience network SDK against the stand-in server, prints the bidder token
 * and isInitialized, then shuts it down. Not a test (surefire does not pick it up by name); run it
 * with the command in README.md.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LinkedInExample {
    @Test
    fun run() {
        StandInServer.start()
        val context = RuntimeEnvironment.getApplication()
        val initialized = awaitResult { LinkedInAudienceNetwork.initialize(context, "1.0.0", "example-api-key", it) }
        println("initialize: $initialized (SDK ${LinkedInAudienceNetwork.version})")
        println("bidderToken: ${LinkedInAudienceNetwork.bidderToken}")
        println("isInitialized: ${LinkedInAudienceNetwork.isInitialized}")
        val shutDown = awaitResult { LinkedInAudienceNetwork.shutdown(context, it) }
        println("shutdown: $shutDown, isInitialized: ${LinkedInAudienceNetwork.isInitialized}")
    }
}
