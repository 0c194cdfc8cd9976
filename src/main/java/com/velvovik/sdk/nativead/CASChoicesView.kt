package com.velvovik.sdk.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The AdChoices slot of a native ad view; its gravity places the network's icon in it. */
class CASChoicesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs)
