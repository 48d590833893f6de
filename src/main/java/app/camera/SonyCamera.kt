package app.camera

import android.util.Log

import de.fendario.cameraremote.CameraInterfaceListener
import de.fendario.cameraremote.data.LiveviewData

import app.camera.action.StopLiveviewTask

import operation.SetPropertyOperation

import usb.UsbBulkChannel

/**
 * Keeps its own reference to the listener in listener3. With a null listener, unsupported calls do
 * nothing.
 */
class SonyCamera(mtpSession: UsbBulkChannel, listener: CameraInterfaceListener?) : PtpCamera(mtpSession, listener) {
    private val listener3: CameraInterfaceListener?

    override fun setPropertyValue(id: Int, value: Int?) {
        if (liveviewSupported) {
            Log.w("SonyCamera", "Stop Liveview is not yet implemented!")
        }
        // Nothing is queued ahead of the set operation, even when live view is supported.
        pendingActions.add(SetPropertyOperation(this, id, value))
    }

    override fun stopLiveview() {
        pendingActions.add(StopLiveviewTask(this))
    }

    override fun pauseShooting() {
        if (listener3 != null) {
            listener3.onError("Not is supported by this version of the library")
        }
    }

    override fun resumeShooting() {
        if (listener3 != null) {
            listener3.onError("Not is supported by this version of the library")
        }
    }

    override fun getLiveviewImage(reuse: LiveviewData?) {
        if (listener3 != null) {
            listener3.onError("Not is supported by this version of the library")
        }
    }

    init {
        listener3 = listener
    }
}
