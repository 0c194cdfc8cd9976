/*
 * Runs app-open ads on the shared ScreenAd flow and can pick a direct loader instead of the usual
 * mediation. It picks one only when the format has no floor entry in the config, the config path
 * contains a slash and the AdSource adapter is integrated. It then writes the path into the
 * request's unit id.
 */
package com.velvovik.internal.content.screen

import android.content.Context
import ads.AdError2
import com.velvovik.internal.main.RemoteConfig as MainConfig
import com.velvovik.internal.mediation.AdSource
import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.internal.mediation.NullAdapter
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.AdFormat

internal class AppOpenScreenAd(
    context: Context,
    casId: String
) : ScreenAd(context, casId, AdFormat.APP_OPEN) {

    override fun bindLoadedAd(ad: CoreAd) {
        super.bindLoadedAd(ad)
    }

    override fun onContentError(error: AdError2) {
        super.onContentError(error)
    }

    override fun selectDirectLoader(config: MainConfig): MediationUnitSettings? {
        val size = request.format
        // A floor entry for this format means normal mediation applies, so no direct loader is
        // chosen.
        if (config.floorsByFormat[size.index()] != null) return null
        val path = config.path
        if (path == null || !path.contains('/')) return null

        val info = AdSource.info
        // A missing adapter is logged as an integration problem and the direct path is skipped.
        if (info.getAdapter(true) == NullAdapter) {
            AdLog.write(
                this,
                "Ads configuration requires integration of ${info.name} adapter" +
                        " version ${info.version}. Please contact your account manager for support.",
                6
            )
            return null
        }

        val settings = MediationUnitSettings(info, "Direct")
        // Selecting the loader also changes the request, so whatever loads it later uses the path
        // as its unit id.
        request.unitId = path
        return settings
    }
}
