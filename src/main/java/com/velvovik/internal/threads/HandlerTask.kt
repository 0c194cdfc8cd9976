/*
 * Runnable base that must be a ConsentTask. On the callback handler's thread it launches the
 * consent platform; on any other thread it reports a background call and re-posts itself, so the
 * next run happens on that thread.
 */
package com.velvovik.internal.threads

import android.os.Looper
import com.velvovik.internal.consent.ConsentTask
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.sdk.base.MainThread

internal abstract class HandlerTask : Runnable {
    
    private val handler = MainThread.callbackHandler

    override fun run() {
        if (handler.looper == Looper.myLooper()) {
            with(this as ConsentTask) { ServiceLocator.consentFlowManager.launchPlatform(flow, forced, retryable) }
        } else {
            with(this as ConsentTask) {
                ServiceLocator.onBackgroundCall(source)
            }
            handler.post(this)
        }
    }
}
