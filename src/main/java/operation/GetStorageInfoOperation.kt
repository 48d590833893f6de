package operation

import app.camera.CameraApi
import de.fendario.cameraremote.data.StorageInfo
import java.nio.ByteBuffer

class GetStorageInfoOperation(
    camera: CameraApi,
    val storageId: Int
) : Operation(camera) {

    private var storageInfo: StorageInfo? = null

    /**
     * The parsed storage info; only valid after an OK response.
     */
    fun storageInfo(): StorageInfo = storageInfo!!

    override fun writeRequest(buffer: ByteBuffer) {
        // PTP operation GetStorageInfo
        writeHeader(buffer, 0x1005, storageId)
    }

    override fun parseResponse(buffer: ByteBuffer, length: Int) {
        storageInfo = StorageInfo(buffer)
    }
}
