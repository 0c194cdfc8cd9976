package com.velvovik.mediation

import com.velvovik.mediation.core.AdLoadResult

/** An ad that an older adapter created for one unit. */
interface AdapterAgent : AdLoadResult
