package ads

import android.app.Activity
import android.content.Context
import com.velvovik.sdk.screen.ScreenListener

/** A full-screen ad format as the app uses it: load, check, show and listen. */
interface FullScreenAd {
    /** The listener of one show; it is dropped once the ad closes or fails to show. */
    var adEventListener: AdEventListener?

    /** [mode] 0 is a load the app asks for, 1 an automatic one. */
    fun loadAd(context: Context?, mode: Int)

    fun isLoaded(): Boolean

    /**
     * The activity may be null, just as loadAd accepts a null context.
     */
    fun tryToShow(activity: Activity?, automatic: Boolean)

    fun setAutoloadEnabled(enabled: Boolean)

    fun setScreenListener(listener: ScreenListener?)

    fun destroyInstance()
}
