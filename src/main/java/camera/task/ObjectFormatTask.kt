package camera.task

import app.camera.CameraApi
import app.camera.CameraCommandSet
import app.camera.CameraEventListener

import operation.GetObjectInfoOperation

internal class ObjectFormatTask(
    private val camera: CameraApi,
    private val objectHandle: Int
) : CameraCommandSet {

    override fun reset() {
    }

    /**
     * Returns quietly when the info request fails or gives no info, so onObjectAdded gets
     * only a format that was actually read.
     */
    override fun process(io: CameraEventListener) {
        val getObjectInfo = GetObjectInfoOperation(camera, objectHandle)
        io.onEvent(getObjectInfo)
        // 0x2001: PTP response code OK
        if (getObjectInfo.responseCode!=0x2001)
            return
        val objectInfo = getObjectInfo.objectInfo ?: return
        val objectFormat = objectInfo.objectFormat
        camera.onObjectAdded(objectHandle, objectFormat)
    }
}
