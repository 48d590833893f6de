/*
 * Adds the hash code, as zero-padded hex in parentheses, to the default string.
 */
package app.usb

class HexToString {
    override fun toString(): String {
        return super.toString() + '(' + String.format("0x%04x", hashCode()) + ')'
    }
}
