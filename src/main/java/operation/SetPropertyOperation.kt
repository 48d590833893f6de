package operation

import app.camera.CameraApi
import app.camera.CameraEventListener
import java.nio.ByteBuffer

class SetPropertyOperation(
    camera: CameraApi,
    val propertyCode: Int,
    val value: Int?
) : Operation(camera) {

    override fun process(io: CameraEventListener) {
        io.onEvent(this)
        // PTP response 0x2019 (Device Busy)
        if (responseCode == 0x2019) {
            camera.onDeviceBusy(this, true)
        }
    }

    /**
     * Writes the command container and the data container with the value, sent in one transfer.
     */
    override fun writeRequest(buffer: ByteBuffer) {
        // PTP operation SetDevicePropValue
        writeHeader(buffer, 0x1016, propertyCode)
        val transactionId = buffer.getInt(buffer.position() - 8)
        buffer.putInt(16)
        // container type: data block
        buffer.putShort(2.toShort())
        buffer.putShort(0x1016.toShort())
        buffer.putInt(transactionId)
        buffer.putInt(value ?: 0)
    }
}
