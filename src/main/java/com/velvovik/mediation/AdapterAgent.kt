package com.velvovik.mediation

import com.velvovik.mediation.core.AdListener2

/** An ad that an older adapter created for one unit. */
interface AdapterAgent : AdListener2
