/*
 * Fetches the camera's device information with the PTP GetDeviceInfo request. parseResponse prints
 * a hex and ASCII dump of the response, builds a DeviceInfo and passes it to camera.onDeviceInfo.
 * process reports a PTP error when the response was not OK or no DeviceInfo exists. reset clears
 * the stored info so a reused operation starts without it.
 */
package operation

import android.util.Log
import app.camera.CameraApi
import app.camera.CameraEventListener
import de.fendario.cameraremote.data.DeviceInfo
import java.nio.ByteBuffer

class GetDeviceInfoOperation(
    camera: CameraApi
) : Operation(camera) {

    var deviceInfo: DeviceInfo? = null

    override fun process(io: CameraEventListener) {
        io.onEvent(this)
        // PTP response 0x2001 (OK)
        if (responseCode != 0x2001) {
            camera.onPtpError("Couldn't read device information, error code \"${responseCode}\"")
        } else if (deviceInfo == null) {
            camera.onPtpError("Couldn't retrieve device information")
        }
    }

	override fun reset() {
		super.reset()
		deviceInfo = null
	}

	override fun writeRequest(buffer: ByteBuffer) {
		// PTP operation GetDeviceInfo
		writeHeader(buffer, 0x1001)
	}

    override fun parseResponse(buffer: ByteBuffer, length: Int) {
        println("=== [GetDeviceInfoOperation -> DeviceInfo] ==")

        // hex dump of the whole backing array, 16 bytes per line
        val bytes = buffer.array()
        // The dump covers the whole backing array, not just length bytes, and never moves the
        // buffer's position, so DeviceInfo still reads from where it was.
        val fullRows = bytes.size / 16
        val rest = bytes.size % 16
        val dump = StringBuilder((fullRows + 1) * 97)
        dump.append("Dump:\n")
        for (row in 0 until fullRows) {
            val offset = row * 16
            dump.append(String.format("%04x ", offset))
            for (j in 0 until 16) {
                // %02x on a Byte prints negative values as two hex digits, e.g. -1 as "ff".
                dump.append(String.format("%02x ", bytes[offset + j]))
            }
            for (j in 0 until 16) {
                var c = bytes[offset + j].toInt().toChar()
                if (!(' ' <= c && c < '\u007f')) {
                    c = '.'
                }
                dump.append(c)
            }
            dump.append('\n')
        }
        if (rest != 0) {
            val offset = fullRows * 16
            dump.append(String.format("%04x ", offset))
            for (j in 0 until rest) {
                dump.append(String.format("%02x ", bytes[offset + j]))
            }
            // Three spaces per missing byte keep the ASCII column aligned, e.g. rest 5 pads 33
            // spaces.
            for (j in 0 until (16 - rest) * 3) {
                dump.append(' ')
            }
            for (j in 0 until rest) {
                var c = bytes[offset + j].toInt().toChar()
                if (!(' ' <= c && c < '\u007f')) {
                    c = '.'
                }
                dump.append(c)
            }
            dump.append('\n')
        }
        println(dump.toString())

        deviceInfo = DeviceInfo(buffer)

        Log.i(tag, deviceInfo.toString())
        camera.onDeviceInfo(deviceInfo!!)
    }

}
