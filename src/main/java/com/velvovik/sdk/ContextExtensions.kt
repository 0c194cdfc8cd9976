package com.velvovik.sdk

import android.content.Context
import android.os.PowerManager

/** Whether the screen is on and can show an ad. */
val Context.isInteractive: Boolean
    get() = (getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isInteractive != false
