package ads

import com.velvovik.internal.mediation.AdSourceRegistry

/** The ad networks the mediation knows, by id. */
object AdNetworks {
    /**
     * Not the inverse of codeOf for custom networks, because codeOf folds every unknown name into
     * 32.
     */
    @JvmStatic
    fun getName(id: Int): String = AdSourceRegistry.getAdapterById(id).name

    /** The id of the network named [name], or 32 (a custom network) for a name it does not know. */
    @JvmStatic
    fun codeOf(name: String): Int = AdSourceRegistry.getAdapterByName(name)?.id ?: 32
}
