package com.velvovik.internal.bidding

import com.velvovik.internal.JsonWriter

/**
 * Writes pairs of named integers into a bid request, such as "w"/"h" or "minduration"/"maxduration".
 */
internal object BidJsonHelper {
    /**
     * All three methods write the same two name/value pairs, so the writer must have an object
     * open.
     */
    @JvmStatic
    fun writeIntPair(writer: JsonWriter, name1: String, value1: Int, name2: String, value2: Int) {
        writer.writeIntFields(name1, value1, name2, value2)
    }

    @JvmStatic
    fun writeIntPairs(writer: JsonWriter, name1: String, value1: Int, name2: String, value2: Int) =
        writeIntPair(writer, name1, value1, name2, value2)

    @JvmStatic
    fun writeEnumAttribute(writer: JsonWriter, name1: String, value1: Int, name2: String, value2: Int) =
        writeIntPair(writer, name1, value1, name2, value2)
}
