/*
 * Its string form appends the hash code in hex to the default text.
 */
package usb

internal class HashedIdentity {
    override fun toString(): String {
        return super.toString() + "(0x" + String.format("%04x", hashCode()) + ")"
    }
}
