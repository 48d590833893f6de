package operation

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.camera.CameraApi
import java.nio.ByteBuffer

class GetObjectOperation(
    camera: CameraApi,
    val objectHandle: Int,
    val sampleSize: Int
) : Operation(camera) {

    var fullImage: Bitmap? = null

    /**
     * Set when the object arrived but is no image that can be decoded.
     */
    var sendWithoutImage = false

    override fun writeRequest(buffer: ByteBuffer) {
        // PTP operation GetObject
        writeHeader(buffer, 0x1009, objectHandle)
    }

    override fun parseResponse(buffer: ByteBuffer, length: Int) {
        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize
        fullImage = BitmapFactory.decodeByteArray(buffer.array(), buffer.position(), length, options)
        sendWithoutImage = fullImage == null
    }
}
