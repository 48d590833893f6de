/*
 * Reads one device property value with PTP GetDevicePropValue, decoding it by dataType; an OK
 * response reports the value to camera.onPropertyChanged, Device Busy goes back to onDeviceBusy.
 */
package operation

import app.camera.CameraApi
import app.camera.CameraEventListener
import java.nio.ByteBuffer

class GetPropertyOperation(
    camera: CameraApi,
    val propertyCode: Int,
    val dataType: Int
) : Operation(camera) {

    var value: Int = 0

    override fun process(io: CameraEventListener) {
        io.onEvent(this)
        // PTP response 0x2019 (Device Busy)
        if (responseCode == 0x2019) {
            camera.onDeviceBusy(this, true)
        }
        // PTP response 0x2001 (OK)
        if (responseCode == 0x2001) {
            camera.onPropertyChanged(propertyCode, value)
        }
    }

	override fun writeRequest(buffer: ByteBuffer) {
		// PTP operation GetDevicePropValue
		writeHeader(buffer, 0x1015, propertyCode)
	}

    override fun parseResponse(buffer: ByteBuffer, length: Int) {
        // read the value according to its data type
        value = when (dataType) {
            // Types 1 and 3 sign-extend while 2 and 4 are masked to unsigned, e.g. byte 0xFF gives
            // -1 for type 1 and 255 for type 2.
            1 -> buffer.get().toInt()

            2 -> buffer.get().toInt() and 0xff

            3 -> buffer.short.toInt()

            4 -> buffer.short.toInt() and 0xffff

            5, 6 -> buffer.int

            else -> 0
        }
    }

}
