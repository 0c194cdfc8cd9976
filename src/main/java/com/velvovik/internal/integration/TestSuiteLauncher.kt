/*
 * Resolves the intent once, at construction: it targets the app's own package and carries the
 * manager's CAS ID. It is kept only when an activity matches, so run() does nothing otherwise.
 */
package com.velvovik.internal.integration

import android.content.Intent
import com.velvovik.internal.impl.MediationManagerImpl
import com.velvovik.internal.services.ServiceLocator

/** Opens the app's test suite screen, when the app declares one for [ACTION]. */
internal class TestSuiteLauncher(private val manager: MediationManagerImpl) : Runnable {
    @JvmField
    val intent: Intent? = ServiceLocator.contextService.getContext().let { context ->
        Intent(ACTION).setPackage(context.packageName).putExtra("casId", manager.casId)
            .takeIf { it.resolveActivity(context.packageManager) != null }
    }

    override fun run() {
        // Starting an activity from a non-activity context needs the new-task flag.
        intent?.let { ServiceLocator.contextService.getContext().startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }

    companion object {
        const val ACTION = "com.velvovik.sdk.TEST_SUITE"
    }
}
