package operation

import app.camera.CameraApi
import app.camera.CameraEventListener
import java.nio.ByteBuffer

/**
 * Opens the PTP session; queued right after the device info request.
 */
class EventReaderOperation(
    camera: CameraApi
) : Operation(camera) {

    override fun process(io: CameraEventListener) {
        io.onEvent(this)
        // PTP response 0x2001 (OK)
        if (responseCode == 0x2001) {
            camera.onConnected()
        } else {
            camera.onPtpError("Couldn't open session, error code \"${responseCode}\"")
        }
    }

    override fun writeRequest(buffer: ByteBuffer) {
        // PTP operation OpenSession with session id 1
        writeHeader(buffer, 0x1002, 1)
    }
}
