package app.camera.action

import app.camera.CameraApi
import app.camera.CameraEventListener
import operation.Operation
import java.nio.ByteBuffer

/**
 * Ends live view (EndLiveView 0x9202); the listener is told only when notify is set.
 */
class StopLiveviewTask(camera: CameraApi, private val notify: Boolean = true) : Operation(camera) {

    override fun process(io: CameraEventListener) {
        io.onEvent(this)
        if (responseCode == 0x2001 && notify) {
            camera.onLiveviewStopped()
        }
    }

    override fun writeRequest(buffer: ByteBuffer) {
        writeHeader(buffer, 0x9202)
    }
}
