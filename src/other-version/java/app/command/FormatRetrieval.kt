/*
 * Looks up one object's info through the visitor and, only when the camera answers OK, reports the
 * handle with its object format to the controller.
 */
package app.command

import app.camera.CameraCommand
import app.camera.CameraController
import app.camera.PacketVisitor
import operation.GetObjectInfoOperation

class FormatRetrieval(private val camera: CameraController, private val objectHandle: Int) : CameraCommand {
    override fun execute(io: PacketVisitor) {
        val getObjectInfo = GetObjectInfoOperation(camera, objectHandle)
        io.visit(packet = getObjectInfo)
        when (getObjectInfo.responseCode) {
            // 0x2001: PTP response OK
            0x2001 -> {
                // A missing info record ends the command without reporting anything.
                val info = getObjectInfo.objectInfo ?: return
                camera.onObjectAdded(objectHandle, info.objectFormat)
            }
        }
    }

    override fun cancel() {

    }
}
