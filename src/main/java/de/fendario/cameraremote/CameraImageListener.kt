/*
 * Callbacks delivering, per object handle, a downloaded image or its object info and thumbnail.
 */
package de.fendario.cameraremote

import android.graphics.Bitmap

import de.fendario.cameraremote.data.ObjectInfo

interface CameraImageListener {
    fun onImageRetrieved(objectHandle: Int, image: Bitmap?)
    fun onImageInfoRetrieved(objectHandle: Int, objectInfo: ObjectInfo?, thumbnail: Bitmap?)
}
