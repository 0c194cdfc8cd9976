/*
 * Memoizes serializer creation at two levels: a map per Java class, then a map per wrapped
 * type-argument list inside it.
 */
package serialization.internal

import kotlinx.serialization.KSerializer
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KType

internal class ClassTypeCache<T : Any>(
    private val compute: (KClass<Any>, List<KType>) -> KSerializer<T>
) : Cache<T> {

    private val cache = ConcurrentHashMap<Class<*>, SerializerCache<T>>()

    override fun get(key: KClass<Any>, types: List<KType>): Result<KSerializer<T>> {
        val serializerCache = cache.getOrPut(key.java, { SerializerCache() })
        // The wrapped type list is the key of the per-class map
        val typeList = types.map { TypeWrapper(it) }
        // runCatching stores exceptions too, so a failed computation is cached and returned again
        // without calling compute.
        return serializerCache.map.getOrPut(typeList, { runCatching { compute(key, types) } })
    }
}
