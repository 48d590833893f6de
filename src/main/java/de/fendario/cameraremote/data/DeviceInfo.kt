/*
 * Parses a PTP DeviceInfo dataset in one pass while the object is constructed. Each property reads
 * its own field as it is initialized, so the declaration order is the wire order, and moving a
 * line would shift every later field. Strings go through PtpUtil.readString and code lists through
 * readCodes. toString renders every field, with codes in hex, for logging.
 */
package de.fendario.cameraremote.data

import usb.PtpUtil
import java.nio.ByteBuffer

/**
 * The PTP DeviceInfo dataset, read from the buffer's current position in the buffer's byte
 * order. Code arrays are a 32-bit count followed by unsigned 16-bit codes.
 */
class DeviceInfo(buffer: ByteBuffer) {
    /**
     * Kotlin initializes these from top to bottom and each one consumes the buffer as it goes. The
     * 16-bit fields are masked with 0xffff, so a stored 0xFFFF reads as 65535, not -1.
     */
    val standardVersion = buffer.short.toInt() and 0xffff
    val vendorExtensionId = buffer.int
    val vendorExtensionVersion = buffer.short.toInt() and 0xffff
    val vendorExtensionDesc = PtpUtil.readString(buffer)
    val functionalMode = buffer.short.toInt() and 0xffff
    val operationsSupported = readCodes(buffer)
    val eventsSupported = readCodes(buffer)
    val devicePropertiesSupported = readCodes(buffer)
    val captureFormats = readCodes(buffer)
    val imageFormats = readCodes(buffer)
    val manufacturer = PtpUtil.readString(buffer)
    val model = PtpUtil.readString(buffer)
    val deviceVersion = PtpUtil.readString(buffer)
    val serialNumber = PtpUtil.readString(buffer)

    /**
     * Reads a 32-bit count, then that many unsigned 16-bit codes. A count of 2 followed by 0x1001
     * and 0x9201 gives [0x1001, 0x9201] and consumes 8 bytes. A buffer that ends early throws
     * BufferUnderflowException.
     */
    private fun readCodes(buffer: ByteBuffer): IntArray = IntArray(buffer.int) { buffer.short.toInt() and 0xffff }

    private fun codes(values: IntArray) = values.joinToString { String.format("0x%04x", it) }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("DeviceInfo\n")
        builder.append("\nStandardVersion: $standardVersion")
        builder.append("\nVendorExtensionId: " + String.format("0x%08x", vendorExtensionId))
        builder.append("\nVendorExtensionVersion: $vendorExtensionVersion")
        builder.append("\nVendorExtensionDesc: $vendorExtensionDesc")
        builder.append("\nFunctionalMode: $functionalMode")
        builder.append("\nOperationsSupported: " + codes(operationsSupported))
        builder.append("\nEventsSupported: " + codes(eventsSupported))
        builder.append("\nDevicePropertiesSupported: " + codes(devicePropertiesSupported))
        builder.append("\nCaptureFormats: " + codes(captureFormats))
        builder.append("\nImageFormats: " + codes(imageFormats))
        builder.append("\nManufacturer: $manufacturer")
        builder.append("\nModel: $model")
        builder.append("\nDeviceVersion: $deviceVersion")
        builder.append("\nSerialNumber: $serialNumber")
        return builder.toString()
    }
}
