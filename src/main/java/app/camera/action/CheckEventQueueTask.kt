package app.camera.action

import app.camera.CameraApi
import app.camera.CameraEventListener
import operation.GetPropertyOperation
import operation.Operation
import java.nio.ByteBuffer

/**
 * Reads the camera's event queue (GetEvent 0x90C7) and acts on each event: a new object goes to
 * the object format lookup, a changed property is read again through the same io.
 */
class CheckEventQueueTask(camera: CameraApi) : Operation(camera) {
    private val propertyChanges = ArrayList<Int>()

    override fun process(io: CameraEventListener) {
        io.onEvent(this)
        for (propertyCode in propertyChanges) {
            GetPropertyOperation(camera, propertyCode, 4).process(io)
        }
    }

    override fun reset() {
        super.reset()
        propertyChanges.clear()
    }

    override fun writeRequest(buffer: ByteBuffer) {
        writeHeader(buffer, 0x90C7)
    }

    /**
     * The payload is a 16-bit count, then per event a 16-bit code and a 32-bit parameter.
     */
    override fun parseResponse(buffer: ByteBuffer, length: Int) {
        val count = buffer.short.toInt() and 0xffff
        for (i in 0 until count) {
            val code = buffer.short.toInt() and 0xffff
            val param = buffer.int
            when (code) {
                // ObjectAdded
                0x4002 -> camera.retrieveObjectFormat(param)
                // DevicePropChanged
                0x4006 -> propertyChanges.add(param)
            }
        }
    }
}
