/*
 * Map descriptor named kotlin.collections.LinkedHashMap, built from the given key and value
 * descriptors.
 */
package serialization.internal

import kotlinx.serialization.descriptors.SerialDescriptor

internal class LinkedHashMapDescriptor(keyDesc: SerialDescriptor, valueDesc: SerialDescriptor) :
    MapLikeDescriptor("kotlin.collections.LinkedHashMap", keyDesc, valueDesc)
