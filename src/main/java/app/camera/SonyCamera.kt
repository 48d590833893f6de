/*
 * Queues property writes and live view stops on the inherited pendingActions queue. It answers
 * pause, resume and live view image requests with an error, and only when a listener is set.
 */
package app.camera

import android.util.Log

import de.fendario.cameraremote.CameraInterfaceListener
import de.fendario.cameraremote.data.LiveviewData

import app.camera.action.StopLiveviewTask

import operation.SetPropertyOperation

import usb.UsbBulkChannel

/**
 * With a null listener, unsupported calls do nothing.
 */
class SonyCamera(mtpSession: UsbBulkChannel, listener: CameraInterfaceListener?) : PtpCamera(mtpSession, listener) {
    override fun setPropertyValue(id: Int, value: Int?) {
        // This checks liveviewSupported, not whether live view is running, and only logs a
        // warning; the write is queued either way and live view is not stopped first.
        if (liveviewSupported) {
            Log.w("SonyCamera", "Stop Liveview is not yet implemented!")
        }
        pendingActions.add(SetPropertyOperation(this, id, value))
    }

    override fun stopLiveview() {
        pendingActions.add(StopLiveviewTask(this))
    }

    override fun pauseShooting() {
        if (listener != null) {
            listener.onError("Not is supported by this version of the library")
        }
    }

    override fun resumeShooting() {
        if (listener != null) {
            listener.onError("Not is supported by this version of the library")
        }
    }

    override fun getLiveviewImage(reuse: LiveviewData?) {
        if (listener != null) {
            listener.onError("Not is supported by this version of the library")
        }
    }
}
