/*
 * Sends GetStorageIDs with no parameters. The data payload, a 32-bit count followed by that many
 * 32-bit ids, fills storageIds, which stays null until then.
 */
package operation

import app.camera.CameraApi
import java.nio.ByteBuffer

class GetStorageIdsOperation(
    camera: CameraApi
) : Operation(camera) {

    var storageIds: IntArray? = null

    override fun writeRequest(buffer: ByteBuffer) {
        // PTP operation GetStorageIDs
        writeHeader(buffer, 0x1004)
    }

    override fun parseResponse(buffer: ByteBuffer, length: Int) {
        storageIds = IntArray(buffer.int) { buffer.int }
    }
}
