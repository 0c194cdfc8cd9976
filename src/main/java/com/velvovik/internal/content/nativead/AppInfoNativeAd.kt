/*
 * Builds the full-screen content of a native ad dialog: a dimmed backdrop holding an app header
 * row above a white rounded card that renders the mediated native ad. buildContentView calls
 * buildHeader, which reads the host app's label and icon from the package manager and adds a
 * tinted icon that starts disabled. A task posted to the main thread later enables that icon and
 * makes the whole header row clickable, with the dialog itself as the listener, but only if the
 * dialog is still showing by then.
 */
package com.velvovik.internal.content.nativead

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.sdk.android.SdkConstants
import com.velvovik.sdk.base.MainThread
import com.velvovik.sdk.nativead.NativeAdView
import ads.AdSize

class AppInfoNativeAd(
    activity: Activity,
    adContent: MediationNativeAd
) : BaseNativeDialog(activity, adContent, 3000L, android.R.style.Theme_Translucent_NoTitleBar) {

    override fun buildContentView(): View {
        val metrics = context.resources.displayMetrics
        val root = FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(-1, -1)
            setBackgroundColor(Color.argb(70, 0, 0, 0))
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            layoutParams = FrameLayout.LayoutParams(-1, -1)
        }
        // Pixel sizes here round dp to the nearest pixel by adding 0.5 before truncating: at
        // density 2.75, 6 dp gives 16.5 + 0.5 = 17 px.
        val gap6 = (6 * metrics.density + 0.5f).toInt()
        // The header is indented by 15% of the screen width and shortened by the same amount, so
        // it ends at the right edge: on a 1080 px screen it starts at 162 px and is 918 px wide.
        val cardMarginLeft = (metrics.widthPixels * 0.15f).toInt()

        val header = buildHeader(metrics)
        header.layoutParams = LinearLayout.LayoutParams(
            metrics.widthPixels - cardMarginLeft,
            -2
        ).apply { setMargins(cardMarginLeft, 0, 0, gap6) }

        val adBackground = GradientDrawable().apply {
            cornerRadius = (14 * metrics.density + 0.5f).toInt().toFloat()
            setColor(Color.WHITE)
        }
        val cardFrame = FrameLayout(context).apply {
            // Zero height with weight 1 lets the card take all the vertical space left below the
            // header.
            layoutParams = LinearLayout.LayoutParams(-1, 0, 1.0f)
            background = adBackground
            // Clipping to the outline makes the rendered ad follow the 14 dp rounded corners of
            // the background.
            clipToOutline = true
        }

        val templateAdView = NativeAdView(context)
        // The template size is given in dp, converted from the screen's pixel size: at 1080 px and
        // density 2.75 the width becomes 392 after truncation.
        templateAdView.setAdTemplateSize(
            AdSize.create(
                (metrics.widthPixels.toFloat() / metrics.density).toInt(),
                (metrics.heightPixels / metrics.density).toInt()
            )
        )
        templateAdView.renderer.bindAd(templateAdView, adContent, 0, true)
        // Unlike the other sizes, this one truncates without rounding, so 5 dp at density 2.75
        // gives 13 px.
        val cardPadding = (5 * metrics.density).toInt()
        templateAdView.setPadding(cardPadding, cardPadding, cardPadding, cardPadding)
        cardFrame.addView(templateAdView, FrameLayout.LayoutParams(-1, -1))

        content.addView(header)
        content.addView(cardFrame)
        root.addView(content)

        return root
    }

    fun buildHeader(metrics: DisplayMetrics): LinearLayout {
        val cornerRadius = (18 * metrics.density + 0.5f).toInt().toFloat()
        val headerBackground = GradientDrawable().apply {
            setColor(Color.argb(235, 245, 245, 245))
            val r = cornerRadius
            // Radii go in pairs for top-left, top-right, bottom-right and bottom-left, so only the
            // left corners are rounded, matching a header that runs to the right edge of the
            // content.
            cornerRadii = floatArrayOf(r, r, 0f, 0f, 0f, 0f, r, r)
        }

        val headerRoot = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            background = headerBackground
            setPadding(
                (12 * metrics.density + 0.5f).toInt(),
                (10 * metrics.density + 0.5f).toInt(),
                (4 * metrics.density + 0.5f).toInt(),
                (10 * metrics.density + 0.5f).toInt()
            )
        }

        val ai: ApplicationInfo = context.applicationInfo
        // A failing label lookup leaves the name empty instead of aborting the header.
        val appName = try {
            context.packageManager.getApplicationLabel(ai).toString()
        } catch (_: Throwable) {
            ""
        }
        // If the icon lookup throws, the header is built without a logo and the name starts at the
        // left padding.
        try {
            val appLogo = context.packageManager.getApplicationIcon(ai)
            val logoSize = (22 * metrics.density + 0.5f).toInt()
            val logo = ImageView(context).apply {
                setImageDrawable(appLogo)
            }
            headerRoot.addView(
                logo, LinearLayout.LayoutParams(logoSize, logoSize).apply {
                    rightMargin = (10 * metrics.density + 0.5f).toInt()
                }
            )
        } catch (_: Throwable) {
        }
        val appNameView = TextView(context).apply {
            text = appName
            setTextColor(Color.BLACK)
            textSize = 16f
            maxLines = 1
        }
        val brandColor = Color.rgb(26, 115, 232)
        // Zero width with weight 1 makes the name fill the space between logo and icon, so the
        // icon stays at the right end.
        headerRoot.addView(
            appNameView, LinearLayout.LayoutParams(
                0, -2, 1.0f
            )
        )

        val skipViewSize = (26 * metrics.density + 0.5f).toInt()
        val marginRight = (metrics.widthPixels * 0.1f).toInt()
        val skipButton = ImageView(context).apply {
            setImageResource(SdkConstants.brandIcon)
            setColorFilter(brandColor, PorterDuff.Mode.SRC_IN)
            // The icon starts disabled; enableClick turns it on after the delay.
            isEnabled = false
        }
        headerRoot.addView(
            skipButton, LinearLayout.LayoutParams(
                skipViewSize,
                skipViewSize
            ).apply {
                leftMargin = (8 * metrics.density + 0.5f).toInt()
                // Keeps the icon 10% of the screen width away from the right edge.
                rightMargin = marginRight
            }
        )

        // Runs on the main thread after delayMillis; if the dialog was dismissed first,
        // enableClick does nothing.
        MainThread.postDelayed(delayMillis.toInt()) { enableClick(skipButton, headerRoot) }

        return headerRoot
    }

    /**
     * Clicks are taken by the whole header row, not the icon alone, with this dialog as the
     * listener.
     */
    private fun enableClick(skipButton: ImageView, headerRoot: LinearLayout) {
        if (!isShowing) return
        skipButton.isEnabled = true
        headerRoot.setOnClickListener(this)
    }
}
