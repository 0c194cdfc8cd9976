package ads

import android.content.Context
import com.velvovik.internal.content.screen.AppOpenScreenAd
import com.velvovik.internal.impl.MediationManagerImpl

/** The manager's interstitial ad; null for a manager that loads nothing. */
val Manager.interstitial: FullScreenAd?
    get() = (this as? MediationManagerImpl)?.interstitial

/** The manager's rewarded ad; null for a manager that loads nothing. */
val Manager.rewarded: FullScreenAd?
    get() = (this as? MediationManagerImpl)?.rewarded

/** An app-open ad of a CAS ID. */
class AppOpenAd(context: Context, casId: String) : FullScreenAd by AppOpenScreenAd(context, casId)
