/*
 * Holds the metadata PTP reports for one object and decodes it from a ByteBuffer. The secondary
 * constructor reads each field in wire order and advances the buffer as it goes. toString lays the
 * values out one per line and formats both format codes through ObjectFormat.objectFormat. All
 * fields are mutable and default to zero or null, so an instance can also be built empty and
 * filled in later.
 */
package de.fendario.cameraremote.data

import usb.PtpUtil
import java.nio.ByteBuffer

data class ObjectInfo(
    var storageId: Int = 0,
    var objectFormat: Int = 0,
    var protectionStatus: Int = 0,
    var objectCompressedSize: Int = 0,
    var thumbFormat: Int = 0,
    var thumbCompressedSize: Int = 0,
    var thumbPixWidth: Int = 0,
    var thumbPixHeight: Int = 0,
    var imagePixWidth: Int = 0,
    var imagePixHeight: Int = 0,
    var imageBitDepth: Int = 0,
    var parentObject: Int = 0,
    var associationType: Int = 0,
    var associationDesc: Int = 0,
    var sequenceNumber: Int = 0,
    var filename: String? = null,
    var captureDate: String? = null,
    var modificationDate: String? = null,
    var keywords: Int = 0
) {
    /**
     * Reads the dataset using the buffer's current byte order, which the caller must set. Kotlin
     * evaluates named arguments in the order written, so this list is the wire layout: 48 fixed
     * bytes, then three strings read by PtpUtil.readString, then one byte. A buffer with too
     * little data throws BufferUnderflowException.
     */
    constructor(buffer: ByteBuffer) : this(
        storageId = buffer.int,
        objectFormat = buffer.short.toInt(),
        protectionStatus = buffer.short.toInt(),
        objectCompressedSize = buffer.int,
        thumbFormat = buffer.short.toInt(),
        thumbCompressedSize = buffer.int,
        thumbPixWidth = buffer.int,
        thumbPixHeight = buffer.int,
        imagePixWidth = buffer.int,
        imagePixHeight = buffer.int,
        imageBitDepth = buffer.int,
        parentObject = buffer.int,
        associationType = buffer.short.toInt(),
        associationDesc = buffer.int,
        sequenceNumber = buffer.int,
        filename = PtpUtil.readString(buffer),
        captureDate = PtpUtil.readString(buffer),
        modificationDate = PtpUtil.readString(buffer),
        keywords = buffer.get().toInt()
    )

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("ObjectInfo\n")
        // Storage and parent IDs are padded to eight hex digits to match their 4-byte width.
        builder.append("\nStorageId: " + String.format("0x%08x", storageId))
        builder.append("\nObjectFormat: " + ObjectFormat.objectFormat(objectFormat))
        builder.append("\nProtectionStatus: $protectionStatus")
        builder.append("\nObjectCompressedSize: $objectCompressedSize")
        builder.append("\nThumbFormat: " + ObjectFormat.objectFormat(thumbFormat))
        builder.append("\nThumbCompressedSize: $thumbCompressedSize")
        builder.append("\nThumbPixWdith: $thumbPixWidth")
        builder.append("\nThumbPixHeight: $thumbPixHeight")
        builder.append("\nImagePixWidth: $imagePixWidth")
        builder.append("\nImagePixHeight: $imagePixHeight")
        builder.append("\nImageBitDepth: $imageBitDepth")
        builder.append("\nParentObject: " + String.format("0x%08x", parentObject))
        builder.append("\nAssociationType: $associationType")
        builder.append("\nAssociatonDesc: $associationDesc")
        builder.append("\nFilename: $filename")
        builder.append("\nCaptureDate: $captureDate")
        builder.append("\nModificationDate: $modificationDate")
        builder.append("\nKeywords: $keywords")
        return builder.toString()
    }
}
