package de.fendario.cameraremote.data

import usb.PtpUtil
import java.nio.ByteBuffer

/**
 * The labels of a PTP StorageInfo dataset, read from the buffer's current position.
 */
class StorageInfo(buffer: ByteBuffer) {
    val description: String
    val volumeLabel: String

    init {
        // skips StorageType, FilesystemType, AccessCapability (2 bytes each), MaxCapacity,
        // FreeSpaceInBytes (8 bytes each) and FreeSpaceInImages (4 bytes)
        buffer.position(buffer.position() + 26)
        description = PtpUtil.readString(buffer)
        volumeLabel = PtpUtil.readString(buffer)
    }
}
