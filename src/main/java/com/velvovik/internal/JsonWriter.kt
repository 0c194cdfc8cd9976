package com.velvovik.internal

import org.json.JSONObject

/**
 * Writes JSON text in one pass: names and values in order, with objects and arrays opened and
 * closed around them.
 */
internal class JsonWriter {
    @JvmField val builder = StringBuilder()
    /**
     * One entry per open bracket: begin pushes false, end pops. Every begin therefore needs a
     * matching end.
     */
    private val hasValue = ArrayList<Boolean>()
    /**
     * Set by name, so the value that follows writes no comma; the name already had one if needed.
     */
    private var afterName = false

    /** Starts a value: a comma after an earlier value of the open object or array. */
    fun beforeValue() {
        if (afterName) {
            afterName = false
            return
        }
        // Outside any object or array no comma is written: value(1).value(2) there gives "12".
        if (hasValue.isNotEmpty()) {
            if (hasValue[hasValue.size - 1]) builder.append(',')
            hasValue[hasValue.size - 1] = true
        }
    }

    fun begin(bracket: Char = '{'): JsonWriter {
        beforeValue()
        builder.append(bracket)
        hasValue.add(false)
        return this
    }

    fun end(bracket: Char = '}'): JsonWriter {
        // Calling end with nothing open throws IndexOutOfBoundsException. The bracket is not
        // checked against the one begin opened.
        hasValue.removeAt(hasValue.size - 1)
        builder.append(bracket)
        return this
    }

    fun name(name: String): JsonWriter {
        beforeValue()
        // Names are quoted and escaped like strings; a name with nothing open still gets written.
        builder.append(JSONObject.quote(name)).append(':')
        afterName = true
        return this
    }

    fun value(value: String?): JsonWriter {
        beforeValue()
        // A null string becomes the bare literal null, not the quoted text "null".
        builder.append(if (value == null) "null" else JSONObject.quote(value))
        return this
    }

    fun value(value: Long): JsonWriter {
        beforeValue()
        builder.append(value)
        return this
    }

    fun value(value: Int): JsonWriter = value(value.toLong())

    fun value(value: Double): JsonWriter {
        beforeValue()
        // numberToString throws JSONException for NaN or infinity, and writes integral values
        // without a fraction: 2.0 gives 2.
        builder.append(JSONObject.numberToString(value))
        return this
    }

    fun value(value: Boolean): JsonWriter {
        beforeValue()
        builder.append(value)
        return this
    }

    fun stringValue(value: String?): JsonWriter = value(value)

    fun intValue(value: Int): JsonWriter = value(value)

    fun longValue(value: Long): JsonWriter = value(value)

    /**
     * The open objects and arrays, innermost last; each entry tells whether it holds a value yet.
     * Empty when nothing is open, where a named value would not be valid JSON.
     */
    val stack: List<Boolean>
        get() = hasValue

    fun value(value: Float): JsonWriter {
        beforeValue()
        // Same rules as the Double form: NaN or infinity throws, and 3f writes as 3.
        builder.append(JSONObject.numberToString(value))
        return this
    }

    /**
     * Opens an object or array with [bracket]. [scope] is the bracket's empty-scope code in the
     * manner of JSONStringer (3 object, 1 array); the writer tracks the nesting itself.
     */
    fun begin(scope: Int, bracket: String): JsonWriter = begin(bracket[0])

    /** Closes the innermost object or array; [empty] and [nonempty] are its scope codes (3/5, 1/2). */
    fun end(empty: Int, nonempty: Int, bracket: String): JsonWriter = end(bracket[0])

    fun beginBlock(scope: Int, bracket: String): JsonWriter = begin(scope, bracket)

    fun endBlock(empty: Int, nonempty: Int, bracket: String): JsonWriter = end(empty, nonempty, bracket)

    fun beginScope(scope: Int, bracket: String): JsonWriter = begin(scope, bracket)

    fun endScope(empty: Int, nonempty: Int, bracket: String): JsonWriter = end(empty, nonempty, bracket)

    fun open(scope: Int, bracket: String): JsonWriter = begin(scope, bracket)

    fun close(empty: Int, nonempty: Int, bracket: String): JsonWriter = end(empty, nonempty, bracket)

    fun writeName(name: String): JsonWriter = name(name)

    fun writeString(value: String?): JsonWriter = value(value)

    fun writeInt(value: Int): JsonWriter = value(value)

    /** Writes two named integers, as "w"/"h" or "pos"/"placement". */
    fun writeIntFields(name1: String, value1: Int, name2: String, value2: Int): JsonWriter =
        name(name1).value(value1).name(name2).value(value2)

    /**
     * Text written so far; it is only complete JSON once every begin has been ended.
     */
    override fun toString(): String = builder.toString()
}
