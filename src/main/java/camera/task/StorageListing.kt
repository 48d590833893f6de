/*
 * Lists the camera's storages by running operations through io one after another, first the
 * storage ids and then the info for each id. Each storage is reported with a readable label.
 * onAllStoragesFound is called exactly once on every path, failures included, so the listener
 * always learns that the listing has ended.
 */
package camera.task

import app.camera.CameraApi
import app.camera.CameraCommandSet
import app.camera.CameraEventListener

import de.fendario.cameraremote.CameraStorageListener

import operation.GetStorageIdsOperation
import operation.GetStorageInfoOperation

class StorageListing(
    val camera: CameraApi,
    val listener: CameraStorageListener
) : CameraCommandSet {

    /**
     * Nothing is kept between runs, so there is nothing to reset.
     */
    override fun reset() {
    }

    override fun process(io: CameraEventListener) {
        val getStorageIds = GetStorageIdsOperation(camera)
        io.onEvent(getStorageIds)

        // 0x2001: PTP response code OK
        if (getStorageIds.responseCode!=0x2001) {
            // A failed id request ends the listing with no storages reported.
            listener.onAllStoragesFound()
            return
        }

        // Null ids count as an empty list, so only onAllStoragesFound fires.
        val storageIds = getStorageIds.storageIds ?: intArrayOf()
        for (i in storageIds.indices) {
            val storageId = storageIds[i]
            val getStorageInfo = GetStorageInfoOperation(camera, storageId)
            io.onEvent(getStorageInfo)
            if (getStorageInfo.responseCode!=0x2001) {
                // A failed info request stops the loop, but storages reported before it stay
                // reported.
                listener.onAllStoragesFound()
                return
            }

            // The label falls back from description to volume label to "Storage i", where i is
            // zero-based; for example, a second storage with both strings empty is named "Storage
            // 1".
            var storageDescription = if (getStorageInfo.storageInfo().description.isEmpty())
                getStorageInfo.storageInfo().volumeLabel
            else getStorageInfo.storageInfo().description
            if (storageDescription.isEmpty())
                storageDescription = "Storage $i"

            listener.onStorageFound(storageId, storageDescription)
        }

        listener.onAllStoragesFound()
    }
}
