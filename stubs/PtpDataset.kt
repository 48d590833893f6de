/*
 * Part of the stand-in for a USB PTP camera (test code, not in the library): writes PTP
 * datasets and containers, little endian, as a camera sends them.
 */
package stubs

import java.io.ByteArrayOutputStream

class PtpDataset {
    private val out = ByteArrayOutputStream()

    fun u8(value: Int) = apply { out.write(value) }

    fun u16(value: Int) = apply { u8(value and 0xff).u8((value shr 8) and 0xff) }

    fun u32(value: Int) = apply { u16(value and 0xffff).u16((value ushr 16) and 0xffff) }

    fun u64(value: Long) = apply { u32(value.toInt()).u32((value ushr 32).toInt()) }

    /** A PTP string: count of UTF-16 units with the terminator, the units, the terminator. */
    fun string(value: String) = apply {
        if (value.isEmpty()) {
            u8(0)
        } else {
            u8(value.length + 1)
            value.forEach { u16(it.code) }
            u16(0)
        }
    }

    fun u16Array(values: Collection<Int>) = apply {
        u32(values.size)
        values.forEach { u16(it) }
    }

    fun u32Array(values: Collection<Int>) = apply {
        u32(values.size)
        values.forEach { u32(it) }
    }

    fun bytes(value: ByteArray) = apply { out.write(value) }

    fun toByteArray(): ByteArray = out.toByteArray()

    companion object {
        /** A container: length, type (1 command, 2 data, 3 response), code, transaction id, payload. */
        fun container(type: Int, code: Int, transactionId: Int, payload: ByteArray = ByteArray(0)): ByteArray =
            PtpDataset().u32(12 + payload.size).u16(type).u16(code).u32(transactionId).bytes(payload).toByteArray()
    }
}
