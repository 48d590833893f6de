package camera.task

import app.camera.CameraApi
import app.camera.CameraCommandSet
import app.camera.CameraEventListener

import android.graphics.Bitmap

import de.fendario.cameraremote.CameraImageListener
import de.fendario.cameraremote.data.ObjectFormat

import operation.GetObjectInfoOperation
import operation.GetThumbnailOperation

/**
 * Reads an object's info and, for a JPEG or JFIF thumbnail, the thumbnail; the listener always
 * gets an answer, with nulls for what the camera refused.
 */
internal class ImageInfoTask(
    private val camera: CameraApi,
    private val listener: CameraImageListener,
    private val objectHandle: Int
) : CameraCommandSet {

    override fun reset() {
    }

    override fun process(io: CameraEventListener) {
        val getObjectInfo = GetObjectInfoOperation(camera, objectHandle)
        io.onEvent(getObjectInfo)
        // 0x2001: PTP response code OK
        val objectInfo = if (getObjectInfo.responseCode == 0x2001) getObjectInfo.objectInfo else null
        var thumbnail: Bitmap? = null
        if (objectInfo != null && (objectInfo.thumbFormat == ObjectFormat.EXIF_JPEG || objectInfo.thumbFormat == ObjectFormat.JFIF)) {
            val getThumbnail = GetThumbnailOperation(camera, objectHandle)
            io.onEvent(getThumbnail)
            if (getThumbnail.responseCode == 0x2001)
                thumbnail = getThumbnail.thumbnail
        }
        listener.onImageInfoRetrieved(objectHandle, objectInfo, thumbnail)
    }
}
