package usb

import java.lang.reflect.Modifier

object ConstantNames {
    /**
     * Searches the static final int fields of [clazz] for one whose value equals [code]. Returns a name string like
     * "NAME(0x1001)" if such a constant is found, else just "0x1001".
     */
    fun findConstantName(code: Int, clazz: Class<*>): String {
        // Pads to at least four hex digits. Longer values print in full, for example 0x12345.
        val hex = String.format("0x%04x", code)
        for (f in clazz.declaredFields) {
            // Only static final int fields qualify. Boxed Integer fields are skipped, and
            // getInt(null) needs a static field.
            if (f.type != Integer.TYPE || !Modifier.isStatic(f.modifiers) || !Modifier.isFinal(f.modifiers)) {
                continue
            }
            try {
                val value = f.getInt(null)
                if (value == code) {
                    // If several constants share the value, the first in declaredFields order
                    // wins.
                    return f.name + '(' + hex + ')'
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // skip over any fields that we cannot access
            }
        }
        return hex // we don't have a symbolic name for this hex value
    }
}
