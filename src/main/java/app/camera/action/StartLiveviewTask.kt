/*
 * Sends StartLiveView with no parameters. Only the OK response 0x2001 tells the camera that live
 * view started, and other codes trigger nothing here.
 */
package app.camera.action

import app.camera.CameraApi
import app.camera.CameraEventListener
import operation.Operation
import java.nio.ByteBuffer

/**
 * Starts live view (StartLiveView 0x9201).
 */
class StartLiveviewTask(camera: CameraApi) : Operation(camera) {

    override fun process(io: CameraEventListener) {
        io.onEvent(this)
        if (responseCode == 0x2001) {
            camera.onLiveviewStarted()
        }
    }

    override fun writeRequest(buffer: ByteBuffer) {
        writeHeader(buffer, 0x9201)
    }
}
