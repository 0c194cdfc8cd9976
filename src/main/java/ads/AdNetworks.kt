package ads

import com.velvovik.internal.mediation.AdSourceRegistry

/** The ad networks the mediation knows, by id. */
object AdNetworks {
    @JvmStatic
    fun getName(id: Int): String = AdSourceRegistry.getAdapterById(id).name
}
