/*
 * Requests an object's thumbnail by handle and decodes the data payload in place from the buffer's
 * backing array. thumbnail stays null when no data arrives or when BitmapFactory cannot decode the
 * bytes.
 */
package operation

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.camera.CameraApi
import java.nio.ByteBuffer

class GetThumbnailOperation(
    camera: CameraApi,
    val objectHandle: Int
) : Operation(camera) {

    var thumbnail: Bitmap? = null

    override fun writeRequest(buffer: ByteBuffer) {
        // PTP operation GetThumb
        writeHeader(buffer, 0x100A, objectHandle)
    }

    override fun parseResponse(buffer: ByteBuffer, length: Int) {
        thumbnail = BitmapFactory.decodeByteArray(buffer.array(), buffer.position(), length)
    }
}
