/*
 * Collects doubles into a growable array whose initial contents count as already appended.
 */
package serialization.internal

internal class DoubleArrayBuilder(bufferWithData: DoubleArray) : PrimitiveArrayBuilder<DoubleArray>() {

    private var buffer: DoubleArray = bufferWithData
    private var position: Int = bufferWithData.size
    init { ensureCapacity(10) }

    override fun ensureCapacity(requiredCapacity: Int) {
        if (buffer.size < requiredCapacity) {
            // Growth is at least doubling, so a 10-slot buffer that needs 11 becomes 20.
            buffer = buffer.copyOf(requiredCapacity.coerceAtLeast(buffer.size * 2))
        }
    }

    override fun size(): Int = position

    fun append(d: Double) {
        ensureCapacity()
        buffer[position++] = d
    }

    /**
     * Copies only the filled prefix and drops unused capacity.
     */
    override fun toArray(): DoubleArray = buffer.copyOf(size())
}
