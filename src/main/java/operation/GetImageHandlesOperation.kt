/*
 * Lists the object handles on one storage with PTP GetObjectHandles, using the format and
 * association codes as parameters. parseResponse reads a count and then that many 32-bit handles;
 * process hands them to the listener, or an empty array when the response is not OK.
 */
package operation

import android.util.Log
import app.camera.CameraApi
import app.camera.CameraEventListener
import de.fendario.cameraremote.CameraStorageListener
import usb.PtpUtil
import java.nio.ByteBuffer

class GetImageHandlesOperation(
    camera: CameraApi,
    val listener: CameraStorageListener,
    val storageId: Int,
    val formatCode: Int,
    val associationCode: Int
) : Operation(camera) {

    var handles: IntArray = IntArray(0)

    override fun process(io: CameraEventListener) {
        io.onEvent(this)

        // PTP response 0x2001 (OK)
        if (responseCode != 0x2001) {
            listener.onImageHandlesRetrieved(storageId, IntArray(0))
        } else {
            listener.onImageHandlesRetrieved(storageId, handles)
        }
    }

    override fun writeRequest(buffer: ByteBuffer) {
        // PTP operation GetObjectHandles
        val code = 0x1007

        with(buffer) {
            // Length 24 is the 12-byte header (length, type, code, transaction id) plus three
            // 4-byte parameters.
            putInt(24)
            // container type: command block
            putShort(1.toShort())
            putShort(code.toShort())

            putInt(camera.nextTransactionId())
            putInt(storageId)
            putInt(formatCode)
            putInt(associationCode)
        }

        // just for logging
        Log.i(tag, "command packet for " + GetImageHandlesOperation::class.java.simpleName)
        PtpUtil.logHexDump(tag, buffer.array(), 24)
    }

    override fun parseResponse(buffer: ByteBuffer, length: Int) {
        val count = buffer.int
        // A count must fit the remaining bytes, e.g. 40 remaining allows at most 10; a negative or
        // larger count gives an empty array, not an oversized allocation or underflow.
        if (count < 0 || count > buffer.remaining() / 4) {
            Log.w(tag, "invalid object handle count $count")
            handles = IntArray(0)
            return
        }

        handles = IntArray(count)
        for (i in 0 until count) {
            handles[i] = buffer.int
        }
    }

}
