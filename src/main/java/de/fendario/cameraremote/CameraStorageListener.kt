/*
 * Receives found storages, an end signal, and each storage's image handles.
 */
package de.fendario.cameraremote

interface CameraStorageListener {
    fun onStorageFound(storageId: Int, label: String?)
    fun onAllStoragesFound()
    fun onImageHandlesRetrieved(storageId: Int, handles: IntArray?)
}
