package com.velvovik.internal.consent

import android.app.Activity
import android.content.Context
import java.lang.reflect.Proxy

/**
 * Google's User Messaging Platform, reached by class name since the app may not bundle it; the
 * constructor throws when it cannot get the consent information. prepare() requests the consent
 * information, show() shows the consent form when it is required (the privacy options form when
 * the flow is forced). A form error falls back to the simple dialog, except a connection error,
 * which fails with status 11.
 */
internal class UmpConsentPlatform(private val context: Context) : ConsentPlatform() {

    /**
     * Resolved at construction, so a missing UMP library fails here, through Class.forName, and
     * not in prepare.
     */
    private val information: Any = ump("UserMessagingPlatform")
        .getMethod("getConsentInformation", Context::class.java)
        .invoke(null, context)!!

    override fun prepare() {
        val activity = resolveActivity() ?: return
        val builder = ump("ConsentRequestParameters\$Builder").getConstructor().newInstance()
        if (debugGeographyEnabled) {
            // UMP numbers the debug geographies as the flow does: 1 EEA, 2 not EEA.
            val debug = ump("ConsentDebugSettings\$Builder").getConstructor(Context::class.java)
                .newInstance(context)
            debug.javaClass.getMethod("setDebugGeography", Int::class.java).invoke(debug, debugGeography)
            builder.javaClass.getMethod("setConsentDebugSettings", ump("ConsentDebugSettings"))
                .invoke(builder, debug.javaClass.getMethod("build").invoke(debug))
        }
        // Listener types are loaded by name. callback() builds proxies for them, answering equals,
        // hashCode and toString itself so only the listener method reaches its block.
        val success = ump("ConsentInformation\$OnConsentInfoUpdateSuccessListener")
        val failure = ump("ConsentInformation\$OnConsentInfoUpdateFailureListener")
        ump("ConsentInformation").getMethod(
            "requestConsentInfoUpdate",
            Activity::class.java, ump("ConsentRequestParameters"), success, failure
        ).invoke(
            information, activity, builder.javaClass.getMethod("build").invoke(builder),
            callback(success) {
                // After a successful update, the flow runs again with showRequested already set.
                showRequested = true
                run()
            },
            callback(failure) { onFormError(it!!) }
        )
    }

    override fun show() {
        showRequested = true
        val activity = resolveActivity() ?: return
        val dismissed = ump("ConsentForm\$OnConsentFormDismissedListener")
        val method = if (forced) "showPrivacyOptionsForm" else "loadAndShowConsentFormIfRequired"
        ump("UserMessagingPlatform").getMethod(method, Activity::class.java, dismissed)
            .invoke(null, activity, callback(dismissed) { error ->
                if (error != null) onFormError(error) else finish()
            })
    }

    /** UMP consent status 1 is "not required"; after the form any other counts as obtained. */
    private fun finish() {
        val status = ump("ConsentInformation").getMethod("getConsentStatus").invoke(information)
        endWithStatus(if (status == 1) 4 else 3)
    }

    /**
     * The boxed code is compared with equals, so an Integer 2 matches; any other code falls back
     * to the simple dialog.
     */
    private fun onFormError(error: Any) {
        // FormError code 2 is a connection error.
        if (ump("FormError").getMethod("getErrorCode").invoke(error) == 2) endWithStatus(11) else switchToSimple()
    }

    /** A UMP listener that passes the first argument of its one method to [block]. */
    private fun callback(type: Class<*>, block: (Any?) -> Unit): Any =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
            when (method.name) {
                "equals" -> proxy === args?.get(0)
                "hashCode" -> System.identityHashCode(proxy)
                "toString" -> type.name
                else -> block(args?.firstOrNull())
            }
        }

    /**
     * Looked up again on every call; throws ClassNotFoundException when UMP is not bundled.
     */
    private fun ump(name: String): Class<*> = Class.forName("com.google.android.ump.$name")
}
