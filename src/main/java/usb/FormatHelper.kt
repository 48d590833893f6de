package usb

/**
 * Appends [format] applied to [args] to this builder.
 */
object FormatHelper {
    /**
     * Uses String.format without a Locale, so the default locale applies.
     */
    fun StringBuilder.appendFormatted(format: String, vararg args: Any?) {
        append(String.format(format, *args))
    }
}
