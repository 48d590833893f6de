/*
 * Sends InitiateCapture with the storage id and object format as its parameters. On busy (0x2019)
 * it passes itself to camera.onDeviceBusy with true, and any other response ends here.
 */
package operation

import app.camera.CameraApi
import app.camera.CameraEventListener
import java.nio.ByteBuffer

class InitiateCaptureOperation(
    camera: CameraApi,
    val storageId: Int,
    val objectFormat: Int
) : Operation(camera) {

    override fun process(io: CameraEventListener) {
        io.onEvent(this)
        // PTP response 0x2019 (Device Busy)
        if (responseCode == 0x2019) {
            camera.onDeviceBusy(this, true)
        }
    }

    override fun writeRequest(buffer: ByteBuffer) {
        // PTP operation InitiateCapture
        writeHeader(buffer, 0x100E, storageId, objectFormat)
    }
}
