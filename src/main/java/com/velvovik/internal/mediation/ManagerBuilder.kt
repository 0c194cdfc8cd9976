/*
 * Collects manager settings through chained with* setters and turns them into a manager in build.
 * In the main process, build reuses the manager already attached to the adapter for the CAS ID, or
 * creates a MediationManagerImpl, and publishes it to SdkVersions.manager. It then posts
 * applyBuilder to the main thread. applyBuilder copies extras, app info, consent flow options and
 * demo mode into ServiceLocator, registers the listener on the adapter and prepares
 * initialization.
 */
package com.velvovik.internal.mediation

import android.content.Context
import android.util.Log
import ads.ConsentFlow
import ads.InitError
import ads.Manager
import ads.ManagerListener
import cas.SdkVersions
import com.velvovik.internal.impl.MediationManagerImpl
import com.velvovik.internal.main.MainAdSettings
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.sdk.ProcessUtils
import com.velvovik.sdk.base.MainThread

internal class ManagerBuilder : SdkVersions.Builder {
    var casId: String = ""
    var flow: ConsentFlow? = null
    var appName: String? = null
    var appVersion: String? = null
    val extras = HashMap<String, String>()
    var initFlags: Int = 0
    var isDemo = false
    var listener: ManagerListener? = null

    override fun build(context: Context): Manager {
        // In a secondary process no SDK setup runs; the caller gets a StubManager that reports
        // itself initialized.
        if (!ProcessUtils.isMainProcess(context)) {
            Log.d(
                "CAS.AI",
                """
                    Second process initialized!
                    The second process could be created by services such as App Metrica.
                    The code in the Application.onCreate() method runs for each processes.
                    Make sure the third party libraries is initialized in the main process only.
                """.trimIndent()
            )
            ServiceLocator.initStatus = 4
            return StubManager(casId)
        }
        if (casId.isEmpty()) {
            // An empty ID becomes "demo" in demo mode; otherwise it is a setup error.
            casId = if (isDemo) {
                "demo"
            } else {
                val errText =
                    "The CAS ID cannot be empty. You can use `CAS.buildManager().withCasId(BuildConfig.APPLICATION_ID)` to set CAS ID for your application."
                AdLog.log(ServiceLocator, errText, 6)
                // With a listener set, the failure is delivered through onInitialized with an
                // "Invalid" stub manager instead of an exception.
                if (listener != null) {
                    val failManager = StubManager("Invalid")
                    val error = InitError("Not registered ID", failManager, null, false, 10)
                    listener?.onInitialized(error)
                    return failManager
                } else {
                    throw RuntimeException(errText)
                }
            }
        }
        // Building twice with the same CAS ID returns the manager already held by that adapter
        // rather than creating a second one.
        val manager = MainAdSettings.findAdapter(casId)?.manager ?: MediationManagerImpl(context, casId, initFlags)
        SdkVersions.manager = manager
        MainThread.post { applyBuilder(this, manager, context) }
        return manager
    }

    override fun withCasId(casId: String): SdkVersions.Builder {
        this.casId = casId
        return this
    }

    override fun withFlow(flow: ConsentFlow): SdkVersions.Builder {
        this.flow = flow
        return this
    }

    override fun withApp(name: String, version: String): SdkVersions.Builder {
        appName = name
        appVersion = version
        return this
    }

    override fun withDemo(demo: Boolean): SdkVersions.Builder {
        isDemo = demo
        return this
    }

    override fun withUserId(userId: String): SdkVersions.Builder {
        SdkVersions.settings.setUserId(userId)
        return this
    }

    override fun withListener(listener: ManagerListener): SdkVersions.Builder {
        this.listener = listener
        return this
    }

    override fun withExtra(key: String, value: String): SdkVersions.Builder {
        extras[key] = value
        return this
    }

    companion object {
        @JvmStatic
        fun applyBuilder(
            builder: ManagerBuilder,
            manager: MediationManagerImpl,
            context: Context
        ) {
            // Extras are merged into ServiceLocator.extras, so an existing key there is
            // overwritten by the builder's value.
            if (builder.extras.isNotEmpty()) {
                for ((key, value) in builder.extras) {
                    ServiceLocator.extras[key] = value
                }
            }
            // The name and version are joined with an underscore: "App" with "2.1" gives "App_2.1"
            // before it is cut to its first 25 characters.
            builder.appName?.let { name ->
                var text = name
                builder.appVersion?.let { v ->
                    text += "_$v"
                }
                ServiceLocator.appInfo.name = text
                ServiceLocator.appInfo.name = text.take(25)
            }
            ServiceLocator.attachContext(context)
            ServiceLocator.consentFlowManager.apply {
                // Only acts when a flow is already pending and the builder has a flow. A disabled
                // flow cancels the pending one. An enabled flow copies its non-null listener,
                // activity and URL, and always copies the debug geography and testing flags.
                pendingFlow?.let { target ->
                    builder.flow?.let { flow ->
                        if (!flow.isEnabled) {
                            AdLog.log(this, "Auto present disabled", 3)
                            pendingFlow = null
                        } else {
                            flow.dismissListener?.let { target.dismissListener = it }
                            flow.activity?.let { target.activity = it }
                            flow.privacyPolicyUrl?.let { target.privacyPolicyUrl = it }
                            target.debugGeography = flow.debugGeography
                            target.forceTesting = flow.forceTesting
                        }
                    }
                }
            }
            // Demo mode also turns on when the ID is "demo", including an empty ID replaced above.
            ServiceLocator.setDemoMode(builder.isDemo || manager.casId == "demo")

            val adapter = MainAdSettings.getAdapter(manager.casId)
            adapter.manager = manager
            // The listener list is created on first use and appended to, so listeners from several
            // builds accumulate.
            builder.listener?.let { listener ->
                if (adapter.initListeners == null) adapter.initListeners = ArrayList()
                adapter.initListeners?.add(listener)
            }
            // Initialization is prepared only when withCasId returns a config.
            adapter.config.withCasId(manager.casId, null)?.prepareInit()
        }
    }
}
