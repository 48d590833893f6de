package operation

import android.util.Log
import app.camera.CameraApi
import app.camera.CameraEventListener
import de.fendario.cameraremote.data.ObjectInfo
import java.nio.ByteBuffer

class GetObjectInfoOperation(
    camera: CameraApi,
    val objectHandle: Int
) : Operation(camera) {

    var objectInfo: ObjectInfo? = null

	override fun process(io: CameraEventListener) {
		io.onEvent(this)
        // PTP response 0x2019 (Device Busy)
        if (responseCode == 0x2019) {
			// Busy goes back to onDeviceBusy; parsed info is logged whatever the response code.
			camera.onDeviceBusy(this, true)
        }
        objectInfo?.let { Log.i(tag, it.toString()) }
	}

	/**
	 * Clears objectInfo so a reused operation does not log stale info.
	 */
	override fun reset() {
		super.reset()
		objectInfo = null
	}

    override fun writeRequest(buffer: ByteBuffer) {
		// PTP operation GetObjectInfo
		writeHeader(buffer, 0x1008, objectHandle)
	}

    override fun parseResponse(buffer: ByteBuffer, length: Int) {
        objectInfo = ObjectInfo(buffer)
    }

}
