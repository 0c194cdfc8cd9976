package example

import android.app.Activity
import android.widget.TextView
import ads.ConsentFlow
import ads.InitError
import cas.SdkVersions
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.sdk.android.AdResourceIds
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import standin.ConfigServer

/**
 * The consent flow: an app's flow whose activity is gone ends with code 12; then a manager built
 * with a flow whose debug geography is the EEA shows the SDK's consent dialog on the activity, the
 * example presses accept and prints what reaches the app.
 */
@RunWith(RobolectricTestRunner::class)
class ConsentExample {
    @Test
    fun consent() {
        val context = RuntimeEnvironment.getApplication()
        // This collects the dismiss codes of both flows in the order they end.
        val statuses = ArrayList<Int>()
        fun flow(name: String) = ConsentFlow().apply {
            // Per the class doc, geography 1 is the EEA, which makes the flow show its dialog.
            debugGeography = 1
            dismissListener = ConsentFlow.DismissListener { println("Consent $name: onDismiss status $it"); statuses.add(it) }
        }

        // The activity is set up and then destroyed, so the flow has no live activity and ends
        // with code 12.
        val gone = Robolectric.buildActivity(Activity::class.java).setup().destroy().get()
        flow("shown by the app on an activity that is gone").apply { activity = gone }.show(false)
        runUntil { statuses.isNotEmpty() }

        // The SDK presents one flow per process at initialization, which the show above (or another
        // example of this JVM) has taken: the manager below starts as in a new process.
        ServiceLocator.consentFlowManager.pendingFlow = ConsentFlow()
        // The builder's flow gets a live activity for the dialog to appear on.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ConfigServer(exampleFolder).use { server ->
            var result: InitError? = null
            SdkVersions.buildManager().withCasId("com.example.consent").withExtra("cas_config_url", server.url())
                .withFlow(flow("of the builder").apply { this.activity = activity })
                .withListener { result = it }.build(context)
            runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog()
            println("Consent dialog on the activity: " + dialog.findViewById<TextView>(AdResourceIds.messageText)?.text)
            // Pressing accept dismisses the builder's flow, which adds the second status.
            dialog.findViewById<TextView>(AdResourceIds.acceptButton)!!.performClick()
            // Both dismiss codes and the initialization result must arrive before the privacy
            // state is read.
            runUntil { statuses.size == 2 && result != null }
            println("Consent: onInitialized: $result")
            val privacy = ServiceLocator.privacy
            println("Consent: the privacy state adapters read: consent ${privacy.hasConsent("")}")
            println("Consent: IAB strings stored in the app's preferences: TCF ${privacy.consentString}, US privacy ${privacy.usPrivacyString}, GPP ${privacy.gppString}")
        }
    }
}
