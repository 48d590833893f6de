/*
 * Fetches a picture in up to three steps run through io: the object info, an optional small JPEG
 * thumbnail, then the object itself read with sampleSize. The result goes to
 * camera.onPictureReceived. A failed info or object request ends the task with no callback, while
 * a failed thumbnail request only leaves the thumbnail null.
 */
package camera.task

import app.camera.CameraApi
import app.camera.CameraCommandSet
import app.camera.CameraEventListener

import android.graphics.Bitmap
import android.util.Log

import de.fendario.cameraremote.data.ObjectFormat

import operation.GetObjectInfoOperation
import operation.GetObjectOperation
import operation.GetThumbnailOperation

internal class ThumbnailTask(
    private val camera: CameraApi,
    private val objectHandle: Int,
    private val sampleSize: Int
) : CameraCommandSet {
    /**
     * The class's simple name is used as the log tag.
     */
    private val tag = ThumbnailTask::class.java.simpleName

    override fun reset() {
    }

    override fun process(io: CameraEventListener) {
        val getObjectInfo = GetObjectInfoOperation(camera, objectHandle)
        io.onEvent(getObjectInfo)
        // 0x2001: PTP response code OK
        if (getObjectInfo.responseCode!=0x2001)
            return
        val objectInfo = getObjectInfo.objectInfo ?: return
        var smallThumb: Bitmap? = null
        // A thumbnail is requested only for EXIF_JPEG or JFIF thumb formats; any other format goes
        // straight to the full object.
        if (objectInfo.thumbFormat == ObjectFormat.EXIF_JPEG || objectInfo.thumbFormat == ObjectFormat.JFIF) {
            // JPEG thumbnail
            val getThumbnailOp = GetThumbnailOperation(camera, objectHandle)

            io.onEvent(getThumbnailOp)

            if (getThumbnailOp.responseCode==0x2001)
                smallThumb = getThumbnailOp.thumbnail
        }

        // Get actual bitmap
        val getObject = GetObjectOperation(
            camera, objectHandle, sampleSize
        )

        io.onEvent(getObject)

        if (getObject.responseCode!=0x2001)
            return

        // With no full image, the callback fires only when sendWithoutImage is set, and it passes
        // null as the image.
        if (getObject.fullImage == null) {
            if (getObject.sendWithoutImage)
                camera.onPictureReceived(
                    objectHandle,
                    objectInfo.filename!!,
                    smallThumb,
                    null
                )
            return
        }

        // A missing thumbnail is only logged; the picture is still delivered.
        if (smallThumb == null)
            Log.w(tag, "no thumbnail found!")

        camera.onPictureReceived(
            objectHandle,
            objectInfo.filename!!,
            smallThumb,
            getObject.fullImage
        )
    }
}
