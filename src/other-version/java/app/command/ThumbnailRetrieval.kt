/*
 * Fetches an object's info, then its thumbnail when the thumbnail format is one it can fetch, then
 * the image with maxSize, and hands the results to the controller. Each step is one operation sent
 * through the visitor, so the requests go out in that order and the later ones rely on the info
 * from the first. Nothing reaches the controller when the info query fails or yields no info, or
 * when the image step is not OK.
 */
package app.command

import android.graphics.Bitmap
import android.util.Log
import app.camera.CameraCommand
import app.camera.CameraController
import app.camera.PacketVisitor
import operation.GetImageOperation
import operation.GetObjectInfoOperation
import operation.GetThumbnailOperation

class ThumbnailRetrieval(private val camera: CameraController, private val handle: Int, private val maxSize: Int) : CameraCommand {
    private val tag = ThumbnailRetrieval::class.java.simpleName

    override fun execute(io: PacketVisitor) {
        val getObjectInfo = GetObjectInfoOperation(camera, handle)
        io.visit(packet = getObjectInfo)

        when (getObjectInfo.responseCode) {
            // 0x2001: PTP response OK
            0x2001 -> {
                val info = getObjectInfo.objectInfo ?: return

                val thumbnail: Bitmap?
                when (info.thumbFormat) {
                    0x3801, 0x3808 -> {
                        // EXIF/JPEG or JFIF thumbnail → fetch it
                        val getThumbnail = GetThumbnailOperation(camera, handle)
                        io.visit(packet = getThumbnail)
                        // A failed thumbnail request does not stop the command, and the image is
                        // still requested with a null thumbnail.
                        thumbnail = if (getThumbnail.responseCode == 0x2001) {
                            getThumbnail.thumbnail
                        } else {
                            null
                        }
                    }
                    else -> {
                        // other formats → no thumbnail
                        thumbnail = null
                    }
                }

                val getImage = GetImageOperation(camera, handle, maxSize)
                io.visit(packet = getImage)
                when (getImage.responseCode) {
                    0x2001 -> {
                        if (getImage.image == null) {
                            // With no image, the controller is called only when the operation sets
                            // sendWithoutImage, and null is passed for the image.
                            if (getImage.sendWithoutImage) {
                                camera.onImageDataReceived(handle, info.filename!!, thumbnail, null)
                            }
                        } else {
                            if (thumbnail == null) {
                                Log.w(tag, "no thumbnail found!")
                            }
                            camera.onImageDataReceived(handle, info.filename!!, thumbnail, getImage.image)
                        }
                    }
                }
            }
        }
    }

    override fun cancel() {

    }
}
