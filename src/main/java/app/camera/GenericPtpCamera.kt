package app.camera

import android.util.Log
import de.fendario.cameraremote.CameraInterfaceListener
import de.fendario.cameraremote.data.LiveviewData
import operation.SetPropertyOperation
import usb.UsbBulkChannel

/**
 *
 * Implementation of a Ptp camera that is not yet
 * adapted to a specific vendor.
 * Uses the SetPropertyOperation to manage
 * property values and logs warnings for
 * features that are not implemented.
 *
 */
class GenericPtpCamera(mtpSession: UsbBulkChannel, listener: CameraInterfaceListener?, vendor: String)
    : PtpCamera(mtpSession, listener) {

    val logTag: String = "GenericCamera|" + vendor

    override fun setPropertyValue(propertyCode: Int, value: Int?) {
        if (liveviewSupported) {
            Log.w(logTag, "Stop Liveview is not yet implemented!")
        }
        pendingActions.add(SetPropertyOperation(this, propertyCode, value))
    }

    override fun stopLiveview() {
        Log.w(logTag, "autofocus is not yet implemented!")
    }

    override fun resumeShooting() {
        listener?.onError("Not is supported by this version of the library")
    }

    override fun pauseShooting() {
        listener?.onError("Not is supported by this version of the library")
    }

    override fun getLiveviewImage(reuse: LiveviewData?) {
        listener?.onError("Not is supported by this version of the library")
    }

}
