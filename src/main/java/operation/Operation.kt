package operation

import app.camera.CameraApi
import app.camera.CameraCommandSet
import app.camera.CameraEventListener
import java.nio.ByteBuffer

/**
 * A single PTP transaction: writes its command container and parses the data and response
 * containers that the io thread reads back.
 */
abstract class Operation(val camera: CameraApi) : CameraCommandSet {
    val tag: String = javaClass.simpleName

    var responseCode = 0

    var finished = false

    override fun process(io: CameraEventListener) {
        io.onEvent(this)
    }

    override fun reset() {
        responseCode = 0
        finished = false
    }

    abstract fun writeRequest(buffer: ByteBuffer)

    /**
     * Writes a command container: length, type 1, operation code, the next transaction id and the
     * parameters, in the buffer's byte order (little endian on the io thread).
     */
    fun writeHeader(buffer: ByteBuffer, code: Int, vararg params: Int) {
        buffer.putInt(12 + 4 * params.size)
        buffer.putShort(1.toShort())
        buffer.putShort(code.toShort())
        buffer.putInt(camera.nextTransactionId())
        for (param in params) {
            buffer.putInt(param)
        }
    }

    /**
     * Reads the 12-byte container header: a data container hands its payload on, a response
     * container sets the response code and finishes the operation.
     */
    open fun parseResponse(buffer: ByteBuffer) {
        val length = buffer.int
        val type = buffer.short.toInt()
        val code = buffer.short.toInt() and 0xffff
        buffer.int
        when (type) {
            2 -> parseResponse(buffer, length - 12)
            3 -> {
                responseCode = code
                finished = true
            }
        }
    }

    open fun parseResponse(buffer: ByteBuffer, length: Int) {
    }
}
