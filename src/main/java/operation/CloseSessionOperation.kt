package operation

import app.camera.CameraApi
import app.camera.CameraEventListener
import java.nio.ByteBuffer

class CloseSessionOperation(
    camera: CameraApi
) : Operation(camera) {

    override fun process(io: CameraEventListener) {
        io.onEvent(this)
        // PTP response 0x2019 (Device Busy)
        if (responseCode == 0x2019) {
			// On Device Busy the operation goes back to onDeviceBusy; any other response, OK
			// included, ends in onDisconnected.
			camera.onDeviceBusy(this, true)
		} else {
			camera.onDisconnected()
		}
    }

	override fun writeRequest(buffer: ByteBuffer) {
		// PTP operation CloseSession
		writeHeader(buffer, 0x1003)
	}
}
