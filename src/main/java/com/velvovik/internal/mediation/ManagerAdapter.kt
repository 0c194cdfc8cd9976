/*
 * Implements ScreenManager for one manager id by forwarding calls to process-wide state in
 * ServiceLocator and MainAdSettings. Its primary and secondary screens are built with the same
 * manager id and share one SharedStorage, which init assigns to both right after construction.
 */
package com.velvovik.internal.mediation

import android.util.Log
import ads.PageContent
import ads.ScreenManager
import com.velvovik.internal.content.screen.PrimaryScreen
import com.velvovik.internal.content.screen.SecondaryScreen
import com.velvovik.internal.main.MainAdSettings
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.log
import com.velvovik.sdk.base.SharedStorage

internal class ManagerAdapter(private val managerID: String, var placeIndex: Int) : ScreenManager {
    val primaryScreen = PrimaryScreen(null, managerID)
    val secondaryScreen = SecondaryScreen(null, managerID)
    val sharedStorage = SharedStorage()

    init {
        primaryScreen.storage = sharedStorage
        secondaryScreen.storage = sharedStorage
    }

    override fun getManagerId(): String {
        return managerID
    }

    override fun skipNextAd() {
        // The flag is set on the shared ServiceLocator skip state, not on this manager.
        with(ServiceLocator.skipState) {
            skipNext = true
            log("The next ad will be skip", Log.DEBUG)
        }
    }

    override fun setLastPage(page: PageContent?) {
        // A null page clears the stored page; a page with an empty destination URL is rejected
        // with an error log and also clears it.
        MainAdSettings.lastPage = if (page == null || page.destinationUrl().isNotEmpty()) {
            page
        } else {
            ServiceLocator.logger.log("Last Page Ad should always have a non-empty " +
                    "destination URL. Please fill ad fields and try again to apply the content.", Log.ERROR)
            null
        }
    }

    override fun isReady(): Boolean {
        return ServiceLocator.isReady()
    }
}
