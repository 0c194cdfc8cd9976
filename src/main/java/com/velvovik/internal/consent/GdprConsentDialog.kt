/*
 * Shows a consent dialog and reports a single integer result through the base finishWithResult.
 * showDialog first works out a status, and only status 0 goes on to build and show a dialog; any
 * other status finishes at once. The dialog field holds the dialog currently shown, and
 * dismissDialog clears it; every finishing path in this class dismisses before it reports. A tap
 * on accept reports 1 and a tap on decline reports 2.
 */
package com.velvovik.internal.consent

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.sdk.android.AdLayouts
import com.velvovik.sdk.android.AdResourceIds
import com.velvovik.sdk.android.AdStrings
import com.velvovik.sdk.android.SdkConstants

internal class GdprConsentDialog : ConsentDialogBase(), View.OnClickListener {

    @JvmField
    var dialog: Dialog? = null

    override fun show() {
        // Set before any work, so it stays set even when showDialog throws and the failure is
        // reported as 10.
        showRequested = true
        try {
            showDialog()
        } catch (e: Throwable) {
            AdLog.log(ServiceLocator.logTag, "Show failed ${Log.getStackTraceString(e)}", Log.WARN)
            finishWithResult(10)
        }
    }

    override fun showDialog() {
        // Dismisses any earlier dialog, so repeated calls do not stack two dialogs.
        dismissDialog()
        val consent = ServiceLocator.privacy

        // Checked in order: disabled consent gives 5 even when forced, forced gives 0 (show),
        // another active dialog gives 3, and otherwise geography decides.
        val finishStatus = when {
            consent.isConsentDisabled() -> 5
            forced -> 0
            ServiceLocator.consentUi.activeDialog != null -> 3
            else -> {
                // With debug geography enabled or no regulation, any debugGeography other than 1
                // gives 4. With 1, stored consent maps true→1, false→2, and null→0, so for example
                // no stored answer leads to the dialog being shown.
                if (debugGeographyEnabled || consent.regulation == null) {
                    AdLog.log(ServiceLocator.logTag, "Debugging geography $debugGeography", Log.WARN)
                    if (debugGeography != 1)
                        4
                    else when (consent.getConsent(33)) {
                        true -> 1
                        false -> 2
                        null -> 0
                    }
                } else if (consent.isRegulated() || consent.regulation == "ccpa") {
                    when (consent.getConsent(33)) {
                        true -> 1
                        false -> 2
                        null -> 0
                    }
                } else 4
            }
        }

        if (finishStatus != 0) {
            dismissDialog()
            super.finishWithResult(finishStatus)
            return
        }

        try {
            // With no activity, nothing is shown and no result is reported here.
            val activity = resolveActivity()
            if (activity != null) {
                val view: Dialog = try {
                    // When DialogFactory.create throws, a SheetDialog is built instead: not
                    // cancelable, expanded, its behavior not hideable, and set to state 3.
                    DialogFactory.create(activity)
                } catch (e: Throwable) {
                    SheetDialog(activity).apply {
                        setCancelable(false)
                        expanded = true
                        setContentView(AdLayouts.consentDialog)
                        // ensureBehavior is called only when behavior is null, so the behavior
                        // accesses that follow have an object to work on.
                        if (behavior == null) {
                            ensureBehavior()
                        }
                        behavior.hideable = false
                        behavior.setState(3)
                    }
                }
                // The dialog is configured before show, and the field is assigned only after show
                // returns. A failure in either step lands in the catch below and reports 10.
                configureDialog(view, activity)
                view.show()
                dialog = view
            }
        } catch (e: Throwable) {
            AdLog.log(ServiceLocator.logTag, "Create GDPR dialog failed ${Log.getStackTraceString(e)}", Log.WARN)
            dismissDialog()
            super.finishWithResult(10)
        }
    }

    override fun finishWithResult(result: Int) {
        dismissDialog()
        super.finishWithResult(result)
    }

    fun dismissDialog() {
        try {
            // IllegalArgumentException is dropped silently while other failures are logged; either
            // way the field is cleared afterwards.
            dialog?.dismiss()
        } catch (e: IllegalArgumentException) {
            // Ignored
        } catch (e: Throwable) {
            AdLog.log(ServiceLocator.logTag, "Dismiss dialog failed ${Log.getStackTraceString(e)}", Log.WARN)
        }
        dialog = null
    }

    fun configureDialog(view: Dialog, activity: Activity) {
        view.findViewById<TextView>(AdResourceIds.messageText)?.let { textView ->
            val builder = StringBuilder(activity.packageManager.getApplicationLabel(activity.applicationInfo))
            builder.append(" personalizes your advertising experience by showing you ads that our partners believe are more relevant and useful to you. Refer to our <a href=\"")
            val url = privacyPolicyUrl
            builder.append(if (url.isNullOrEmpty()) "https://sdk-vendor.example/privacy-policy/" else url)
            builder.append("\">Privacy Policy</a> for details.")
            textView.text = Html.fromHtml(builder.toString(), 32)
            textView.movementMethod = LinkMovementMethod.getInstance()
        }

        // The accept button is required: when it is missing, !! throws, and showDialog's catch
        // turns that into result 10.
        view.findViewById<Button>(AdResourceIds.acceptButton)!!.let { button ->
            button.setOnClickListener(this)

            // Remove some styles
            button.backgroundTintList = null

            // Add background
            button.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(0xFF4285F4.toInt())
                // The radius is 20dp rounded to whole pixels; for example, density 2.625 gives
                // 52.5 + 0.5 = 53, so the radius is 53f.
                val radius = activity.resources.displayMetrics.density * 20
                cornerRadius = (radius + 0.5f).toInt().toFloat()
            }
        }

        view.findViewById<TextView>(AdResourceIds.declineButton)?.let {
            it.setOnClickListener(this)
            // Under CCPA the decline label and the third benefit row both change wording.
            if (ServiceLocator.privacy.regulation == "ccpa")
                it.text = it.resources.getText(AdStrings.ccpaDeclineText)
        }

        view.findViewById<LinearLayout>(AdResourceIds.benefitsContainer)?.let { container ->
            container.addView(createRowView(
                activity,
                "You would like a personalized ad experience",
                SdkConstants.iconPersonalizedAds))
            container.addView(createRowView(
                activity,
                "You help to keep our content free for everyone",
                SdkConstants.iconFreeContent))
            if (ServiceLocator.privacy.regulation == "ccpa") {
                container.addView(createRowView(
                    activity,
                    "You authorize the sale or sharing of device information",
                    SdkConstants.iconDeviceInfo))
            } else {
                container.addView(createRowView(
                    activity,
                    "You authorize the store or access to device information",
                    SdkConstants.iconDeviceInfo))
            }
        }
    }

    fun createRowView(activity: Activity, text: String, icon: Int): TextView {
        return TextView(activity).apply {
            setText(text)
            setTextColor(Color.BLACK)
            // The padding is 5dp rounded to the nearest pixel; density 3 gives 15.5, which
            // truncates to 15.
            compoundDrawablePadding = (activity.resources.displayMetrics.density * 5 + 0.5f).toInt()
            setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
        }
    }

    override fun onClick(v: View?) {
        // Clicks from any other view return without finishing.
        val result = when (v?.id) {
            AdResourceIds.acceptButton -> 1
            AdResourceIds.declineButton -> 2
            else -> return
        }
        // The button is disabled before the dismiss, so further taps on it are not delivered while
        // the result is reported.
        v?.isEnabled = false
        dismissDialog()
        super.finishWithResult(result)
    }
}
