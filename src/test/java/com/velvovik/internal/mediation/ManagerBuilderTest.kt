/*
 * Tests how the manager builder starts: with a config server address passed as the
 * "cas_config_url" extra, with an empty ID, in a non-main process, and when the configuration
 * request fails. build wires up the builder. initialize waits for the listener's InitError, which
 * carries the error text, origin and manager.
 */
package com.velvovik.internal.mediation

import ads.InitError
import ads.Manager
import ads.ManagerListener
import cas.SdkVersions
import com.velvovik.internal.CommonUtils
import com.velvovik.internal.configServer
import com.velvovik.internal.exampleConfig
import com.velvovik.internal.idleUntil
import java.io.File
import com.velvovik.internal.services.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowApplication
import standin.ConfigServer

@RunWith(RobolectricTestRunner::class)
class ManagerBuilderTest {
    /**
     * A getter, so each use reads the running test's current application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    private fun build(casId: String, server: ConfigServer?, listener: ManagerListener?): Manager {
        val builder = SdkVersions.buildManager().withCasId(casId)
        server?.let { builder.withExtra("cas_config_url", it.url()) }
        listener?.let { builder.withListener(it) }
        return builder.build(context)
    }

    private fun initialize(casId: String, server: ConfigServer?): Pair<Manager, InitError> {
        var result: InitError? = null
        // The trailing lambda becomes the ManagerListener and stores the result it receives.
        val manager = build(casId, server) { result = it }
        idleUntil { result != null }
        return manager to result!!
    }

    @Test
    fun buildingInitializesFromTheServedConfiguration() {
        configServer("com.test.start").use { server ->
            val (manager, result) = initialize("com.test.start", server)
            assertNull(result.error)
            assertEquals("remote", result.origin)
            assertSame(manager, result.manager)
            assertTrue(manager.isInitialized)
            assertTrue(server.lastBody().contains("\"casId\":\"com.test.start\""))
        }
    }

    @Test
    fun emptyIdAnswersAtOnceOrThrowsWithoutListener() {
        var result: InitError? = null
        // There is no wait here: with an empty ID the listener has already been called when build
        // returns.
        val manager = build("", null) { result = it }
        assertEquals("Invalid", manager.managerId)
        assertEquals("Not registered ID", result!!.error)
        assertEquals(10, result!!.consentStatus)
        // Without a listener, the same empty ID makes build throw.
        val thrown = runCatching { build("", null, null) }.exceptionOrNull()
        assertTrue(thrown is RuntimeException)
    }

    @Test
    fun outsideTheMainProcessTheBuilderGivesAStubManager() {
        // A process name with a suffix makes the builder treat this as a secondary process.
        ShadowApplication.setProcessName(context.packageName + ":remote")
        var told = false
        val manager = build("com.test.second", null) { told = true }
        assertTrue(manager is StubManager)
        assertEquals("com.test.second", manager.managerId)
        assertEquals(4, ServiceLocator.initStatus)
        assertFalse(told)
        // The process name and ServiceLocator's static init status are shared with later tests, so
        // both are restored.
        ShadowApplication.setProcessName(context.packageName)
        ServiceLocator.initStatus = 0
    }

    @Test
    fun failedConfigurationRequestFallsBackAsTheErrorSays() {
        // An ID the server does not know ends initialization with its error.
        configServer().use { server ->
            assertEquals("Not registered ID", initialize("com.test.unknown", server).second.error)
        }
        // A broken answer is a server error: the cached configuration is used when it has units.
        File(context.filesDir, CommonUtils.fileNameFor("com.test.cached") + ".json").writeText(exampleConfig)
        configServer().use { server ->
            File(server.folder(), "com.test.cached.json").writeText("not json")
            val (_, result) = initialize("com.test.cached", server)
            assertNull(result.error)
            assertEquals("cache", result.origin)
        }
        // A server that cannot be reached is a connection failure, retried later.
        val closed = configServer().also { it.close() }
        assertEquals("Connection failed", initialize("com.test.nothing", closed).second.error)
    }
}
