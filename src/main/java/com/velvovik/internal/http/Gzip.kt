/*
 * Gzip-compresses a byte array in memory; use closes the stream first, so the gzip trailer is in
 * the returned bytes.
 */
package com.velvovik.internal.http

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

internal fun ByteArray.gzip(): ByteArray {
    val result = ByteArrayOutputStream(size)
    GZIPOutputStream(result).use { it.write(this) }
    return result.toByteArray()
}
