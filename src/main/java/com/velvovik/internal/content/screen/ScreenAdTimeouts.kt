/*
 * Schedules and resolves impression timeouts for full-screen ads when activity changes suggest the
 * ad activity went away without its dismiss callback. Only one timeout is pending at a time, kept
 * in ScreenAd.pendingCancelable and cancelled on each activity change. onActivityChanged inspects
 * the shown ad and picks a timeout id, then scheduleImpressionTimeout posts onTimeout, which fails
 * the ad with an error matching that id if it is still the shown ad.
 */
package com.velvovik.internal.content.screen

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import com.velvovik.internal.ActivityHelper
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.sdk.base.MainThread
import ads.AdError2
import java.lang.ref.WeakReference

internal sealed class ScreenAdTimeouts {

    companion object {

        @JvmStatic
        fun scheduleImpressionTimeout(timeoutMs: Int, timeoutId: Int, ad: ScreenAd) {
            if (ServiceLocator.isDebugMode()) {
                AdLog.log(
                    ad,
                    "(D) Impression ad timeout #".plus(timeoutId).plus(" ").plus(
                        if (timeoutMs <= 0) "disabled by remote config"
                        else "began $timeoutMs ms"
                    ),
                    2
                )
            }
            // A non-positive timeout schedules nothing and leaves any pending timeout in place.
            if (timeoutMs <= 0) return

            // The weak reference keeps the scheduled task from holding the ad alive; onTimeout
            // checks it for null.
            val ref = WeakReference(ad)
            ScreenAd.pendingCancelable?.cancel()
            ScreenAd.pendingCancelable = MainThread.schedule(timeoutMs) {
                onTimeout(ref, timeoutId)
            }
        }

        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun onActivityChanged(activity: Activity) {
            // Every activity change clears a pending timeout, so one fires only if no further
            // change happens within its delay.
            ScreenAd.pendingCancelable?.cancel()
            ScreenAd.pendingCancelable = null
            val ad = ScreenAd.shownAd ?: return
            val tracker = ad.impressionTracker ?: return
            val activityClass = activity.javaClass
            val isFullScreenId = ad.lastActivityClass == activityClass

            // Save first activity class after presentation
            val saved = ad.savedActivityClass
            // The first activity seen after presentation that is not the ad's own activity is
            // saved, and returning to it later schedules nothing.
            if (saved == null) {
                if (!isFullScreenId) ad.savedActivityClass = activityClass
                return
            } else if (activityClass == saved) return

            val unitSetting = ad.request.loaderInfo
            // Loaders whose label contains Core are skipped entirely.
            if (unitSetting == null || unitSetting.label.contains("Core").not()) {
                val isSingleTaskLauncher =
                    if (ServiceLocator.isSingleTaskSupported) {
                        activity.intent?.hasCategory(Intent.CATEGORY_LAUNCHER) == true
                                && ActivityHelper.getInfo(activity).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    } else false

                // 1 - Launcher activity restarted as a single task.
                // 2 - Ad activity left without a dismiss callback.
                val action = if (isSingleTaskLauncher) {
                    AdLog.log(ad, "Launch single task ${activityClass.name}", 5)
                    tracker.mainSource.settings.let {
                        val allowRestartAbuse = it.getParameterInt("no_reward_abuse_restart", -1)
                        // Any value other than 0, including the default -1, takes this branch.
                        if (allowRestartAbuse < 0 || allowRestartAbuse != 0) {
                            AdLog.log(ad, "Block user reward for Restart Single task activity abuse", 5)
                            tracker.isFlagSet(4)
                        }
                    }
                    1
                } else {
                    // Outside the single-task case, a timeout is scheduled only when the new
                    // activity has the ad's own activity class.
                    if (!isFullScreenId) return
                    tracker.mainSource.settings.let {
                        val breakAbuseSecTimeout = it.getParameterInt("screenad_break_osaa", -1)
                        // A value of exactly 0 turns this check off.
                        if (breakAbuseSecTimeout >= 0 && breakAbuseSecTimeout == 0) return
                    }
                    2
                }

                // Bit 0x10 in the tracker state stops scheduling.
                if ((tracker.stateFlags and 0x10) == 0x10) return

                tracker.mainSource.settings.let {
                    // The default wait is 1500 ms; a value of 0 or less disables the timeout
                    // through the check in scheduleImpressionTimeout.
                    val delay = it.getParameterInt("screenad_break_dfc", 1500)
                    scheduleImpressionTimeout(delay, action, ad)
                }
            }
        }

        private fun onTimeout(ref: WeakReference<ScreenAd>, timeoutId: Int) {
            val ad = ref.get()
            // Only an ad that is still the shown ad and has current content is failed; id 1 gives
            // code 13, ids 2 and 3 give code 0, and any other id does nothing.
            if (ad != null && ad === ScreenAd.shownAd) {
                val currentAd = ad.currentAd ?: return
                val error = when (timeoutId) {
                    1    -> AdError2(13,
                                    "Ad Activity destroyed due to launcher activity restart")
                    2    -> AdError2(0,
                                    "Ad Activity was destroyed, but the dismiss callback was not triggered")
                    3    -> AdError2(0,
                                    "An unhandled error occurred, please check the logs for details")
                    else -> return
                }
                ad.failAd(currentAd, error)
            }
        }

        @JvmStatic
        fun isShowingAd(): Boolean = ScreenAd.shownAd != null
    }
}
