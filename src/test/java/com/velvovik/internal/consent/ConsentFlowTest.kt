/*
 * Tests the consent flow that a manager presents during initialization. newProcess runs before and
 * after each test and resets the consent state kept in ServiceLocator, which outlives a single
 * test. flow builds a ConsentFlow with a debug geography, a fresh activity and a dismiss listener
 * that collects every status in order. build starts a manager with that flow and idles until a
 * given condition. The assertions compare those statuses, the consentStatus of the initialization
 * result, the dialog that ShadowDialog last saw and the privacy state the answer leaves behind.
 */
package com.velvovik.internal.consent

import android.app.Activity
import android.app.Dialog
import android.preference.PreferenceManager
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import ads.ConsentFlow
import ads.InitError
import cas.SdkVersions
import com.velvovik.internal.configServer
import com.velvovik.internal.idleUntil
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.sdk.android.AdResourceIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConsentFlowTest {
    private val context = RuntimeEnvironment.getApplication()
    private val statuses = ArrayList<Int>()
    /**
     * The manager's init listener sets this, so it stays null until initialization has finished.
     */
    private var result: InitError? = null

    /** Each test starts as a new process: one flow to present, no answer yet (and leaves it so). */
    @Before
    @After
    fun newProcess() {
        // Each test starts with a pending flow, no platform and status 0, whatever an earlier test
        // left behind.
        ServiceLocator.consentFlowManager.apply { pendingFlow = ConsentFlow(); platform = null; status = 0 }
        ServiceLocator.privacy.consentState = 0
        statuses.clear()
        result = null
    }

    /**
     * The default activity is a new one, set up on each call, because a default argument is
     * evaluated each time.
     */
    private fun flow(geography: Int, activity: Activity? = Robolectric.buildActivity(Activity::class.java).setup().get()) =
        ConsentFlow().apply {
            debugGeography = geography
            this.activity = activity
            privacyPolicyUrl = "https://app.example/privacy"
            dismissListener = ConsentFlow.DismissListener { statuses.add(it) }
        }

    /** Builds a manager of [casId] with [flow], until [done] holds. */
    private fun build(casId: String, flow: ConsentFlow, done: () -> Boolean) = configServer(casId).use { server ->
        SdkVersions.buildManager().withCasId(casId).withExtra("cas_config_url", server.url()).withFlow(flow)
            .withListener { result = it }.build(context)
        // The argument is named because the first parameter of idleUntil is the timeout.
        idleUntil(done = done)
    }

    /**
     * Only a dialog that is still showing counts, so a dialog dismissed after an answer gives
     * null.
     */
    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    @Test
    fun acceptOrDeclineEndsTheFlowAsObtainedAndSetsThePrivacyState() {
        for ((button, consent) in listOf(AdResourceIds.acceptButton to true, AdResourceIds.declineButton to false)) {
            // Both answers run in one test, so the state is reset before each of them.
            newProcess()
            // The casId ends in true or false, so each answer gets its own manager.
            build("com.test.consent.$consent", flow(1)) { shownDialog() != null }
            // The initialization waits for the user's answer.
            assertNull(result)
            val message = shownDialog()!!.findViewById<TextView>(AdResourceIds.messageText)!!.text as Spanned
            // The privacy policy URL appears as the one link in the dialog's message.
            assertEquals("https://app.example/privacy", message.getSpans(0, message.length, URLSpan::class.java).single().url)
            shownDialog()!!.findViewById<TextView>(button)!!.performClick()
            // Both the init listener and the dismiss listener fire after the click, in either
            // order, so the test waits for both.
            idleUntil { result != null && statuses.isNotEmpty() }
            assertEquals(listOf(3), statuses)
            assertEquals(3, result!!.consentStatus)
            assertNull(shownDialog())
            // Accept gives true and decline gives false for consent 19.
            assertEquals(consent, ServiceLocator.privacy.getConsent(19))
        }
    }

    @Test
    fun noRegulationEndsAsNotRequiredAndADisabledFlowIsNotPresented() {
        // With geography 2 the flow ends without a dialog, with 4 both as the dismiss status and
        // as the result.
        build("com.test.consent.region", flow(2)) { result != null && statuses.isNotEmpty() }
        assertEquals(listOf(4), statuses)
        assertEquals(4, result!!.consentStatus)

        newProcess()
        // A disabled flow never calls its dismiss listener, and the result keeps status 0.
        build("com.test.consent.disabled", flow(1).apply { isEnabled = false }) { result != null }
        assertEquals(0, result!!.consentStatus)
        assertTrue(statuses.isEmpty())
        assertNull(shownDialog())
    }

    @Test
    fun aSecondFlowWhileTheDialogIsOnScreenEndsWith13() {
        build("com.test.consent.second", flow(1)) { shownDialog() != null }
        val second = ArrayList<Int>()
        // This flow shows while the first flow's dialog is still up, and it ends at once with 13.
        flow(1).apply { dismissListener = ConsentFlow.DismissListener { second.add(it) } }.show(true)
        idleUntil { second.isNotEmpty() }
        assertEquals(listOf(13), second)
        // The first dialog stays up and still answers with 3.
        shownDialog()!!.findViewById<TextView>(AdResourceIds.acceptButton)!!.performClick()
        idleUntil { statuses.isNotEmpty() }
        assertEquals(listOf(3), statuses)
    }

    @Test
    fun aFlowWhoseActivityIsGoneEndsWith12() {
        // No manager is built here, so the context is attached to ServiceLocator directly.
        ServiceLocator.attachContext(context)
        // The activity is destroyed before the show, so the flow ends with 12 and no dialog.
        flow(1, Robolectric.buildActivity(Activity::class.java).setup().destroy().get()).show(false)
        idleUntil { statuses.isNotEmpty() }
        assertEquals(listOf(12), statuses)
        assertNull(shownDialog())
    }

    @Test
    fun anAnswerStoredInTheIabPreferencesAnswersWithoutTheDialog() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The preference is committed synchronously before the manager is built, so the flow finds
        // the stored answer.
        preferences.edit().putString("IABUSPrivacy_String", "1YYN").commit()
        build("com.test.consent.stored", flow(1)) { result != null && statuses.isNotEmpty() }
        assertEquals(listOf(3), statuses)
        assertEquals(3, result!!.consentStatus)
        assertNull(shownDialog())
        assertEquals("1YYN", ServiceLocator.privacy.usPrivacyString)
        // The user opted out of sale: no consent.
        assertEquals(false, ServiceLocator.privacy.getConsent(19))
        preferences.edit().remove("IABUSPrivacy_String").commit()
        // After the preference is removed, usPrivacyString reads null.
        assertNull(ServiceLocator.privacy.usPrivacyString)
    }
}
