/*
 * Provides helpers for reading PTP data from byte buffers and for logging raw bytes. readString
 * consumes a length-prefixed UTF-16 string. logHexDump writes an offset, a hex column and a
 * printable-ASCII column for every 16 bytes to the Android log.
 */
package usb

import android.util.Log

import usb.FormatHelper.appendFormatted

import java.nio.ByteBuffer

object PtpUtil {
    fun readString(buffer: ByteBuffer): String {
        // The first byte counts UTF-16 units including the terminator, unsigned (up to 255).
        val count = buffer.get().toInt() and 0xff
        // A zero count returns an empty string with only the length byte consumed; a count of 4
        // reads three chars plus the terminator, nine bytes in all, with each char in the buffer's
        // byte order.
        if (count > 0) {
            val chars = CharArray(count - 1)
            for (i in chars.indices) {
                chars[i] = buffer.char
            }

            // null terminator
            buffer.char
            return String(chars)
        }
        return ""
    }

    fun logHexDump(tag: String?, hex: ByteArray, count: Int) {
        // For example, count 40 gives two full lines and a final line of 8 bytes starting at
        // offset 0x0020; count must not exceed hex.size.
        val lines = count / 16
        val extra = count % 16
        val sb = StringBuilder((lines + 1) * 97)
        sb.append("Dump:\n")
        var i = 0
        while (i < lines) {
            sb.appendFormatted("%04x ", i * 16)
            for (b in 0..15) {
                sb.appendFormatted("%02x ", hex[i * 16 + b])
            }
            for (b in 0..15) {
                // Bytes are signed, so values above 0x7f become chars above 126 and print as dots.
                var c = hex[i * 16 + b].toInt().toChar()
                if (c.code < 32 || c.code > 126) {
                    c = '.'
                }
                sb.append(c)
            }
            sb.append('\n')
            ++i
        }
        if (extra != 0) {
            sb.appendFormatted("%04x ", lines * 16)
            for (b in 0 until extra) {
                sb.appendFormatted("%02x ", hex[lines * 16 + b])
            }
            // Three spaces are added for each missing byte so the ASCII column of the last line
            // lines up with the full lines.
            for (b in 0 until (16 - extra) * 3) {
                sb.append(' ')
            }
            for (b in 0 until extra) {
                var c = hex[lines * 16 + b].toInt().toChar()
                if (c.code < 32 || c.code > 126) {
                    c = '.'
                }
                sb.append(c)
            }
            sb.append('\n')
        }
        Log.i(tag, sb.toString())
    }
}
