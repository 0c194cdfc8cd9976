/*
 * Lookup contract returning a serializer, or its stored failure, for a class and type arguments.
 */
package serialization.internal

import kotlinx.serialization.KSerializer
import kotlin.reflect.KClass
import kotlin.reflect.KType

internal interface Cache<T : Any> {

    fun get(key: KClass<Any>, types: List<KType>): Result<KSerializer<T>>
}
