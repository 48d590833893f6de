/*
 * Callbacks a camera session reports to; CameraInterface hands this listener to each session it
 * creates.
 */
package de.fendario.cameraremote

import android.graphics.Bitmap

import de.fendario.cameraremote.data.LiveviewData

interface CameraInterfaceListener {
    fun onError(message: String)

    fun onCameraStarted()

    fun onCameraStopped()

    /**
     * Properties are identified by integer codes; values and descriptions may be null.
     */
    fun onPropertyChanged(property: Int, value: Int)

    fun onPropertyStateChanged(property: Int, enabled: Boolean)

    fun onPropertyDescChanged(property: Int, values: IntArray?)

    fun onCapturedPictureReceived(objectHandle: Int, filename: String?, thumbnail: Bitmap?, bitmap: Bitmap?)

    fun onObjectAdded(handle: Int, format: Int)

    fun onFocusPointsChanged()

    fun onFocusStarted()

    fun onFocusEnded(hasFocused: Boolean)

    fun onLiveviewStarted()

    fun onLiveviewStopped()

    fun onLiveviewData(data: LiveviewData?)
}
