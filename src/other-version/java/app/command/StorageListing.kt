/*
 * Lists the camera's storages by fetching the storage ids, then querying each id's info in turn
 * and passing an id and display name to the listener. Every path ends with exactly one
 * onAllStoragesFound call, even when a query fails.
 */
package app.command

import app.camera.CameraCommand
import app.camera.CameraController
import app.camera.PacketVisitor
import de.fendario.cameraremote.CameraStorageListener
import operation.GetStorageIdsOperation
import operation.GetStorageInfoOperation

class StorageListing(private val camera: CameraController, private val listener: CameraStorageListener): CameraCommand {

    override fun execute(io: PacketVisitor) {

        // get a list of the storage ids as int array
        val getStorageIds = GetStorageIdsOperation(camera)
        io.visit(packet = getStorageIds)
        // 0x2001: PTP response OK
        if (getStorageIds.responseCode != 0x2001) {
        } else {
            // A null id array counts as no storages, so the listener gets only the end call.
            val storageIds = getStorageIds.storageIds ?: IntArray(0)

            for ((n, storageId) in storageIds.withIndex()) {
                val getStorageInfo = GetStorageInfoOperation(camera, storageId)
                io.visit(packet = getStorageInfo)

                // One failed info query stops the listing, and storages reported before it stay
                // reported.
                if (getStorageInfo.responseCode != 0x2001) {
                    listener.onAllStoragesFound()
                    return
                }
                // Description wins over label; if both are empty, the zero-based index is used, so
                // the second id becomes "Storage 1".
                var label = if (getStorageInfo.getStorageInfo().description.isEmpty()) getStorageInfo.getStorageInfo().label else getStorageInfo.getStorageInfo().description
                if (label.isEmpty()) {
                    label = "Storage $n"
                }
                // call listener
                listener.onStorageFound(storageId, label)
            }
        }
        // done
        listener.onAllStoragesFound()
    }

    override fun cancel() {

    }
}
