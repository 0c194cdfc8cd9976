package ads

import com.velvovik.internal.content.AdInfo

/** An impression as the app's listeners get it. */
interface ImpressionData : AdInfo {
    val sourceId: Int

    /** 2 for an exact revenue, 1 for a floor, 0 for an estimate. */
    fun precisionRank(): Int
}
