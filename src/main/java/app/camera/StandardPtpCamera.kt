package app.camera

import action.EventQueueCheckTask
import action.SetPropertyTask
import action.StopLiveviewTask
import de.fendario.cameraremote.CameraInterfaceListener
import de.fendario.cameraremote.data.LiveviewData
import usb.UsbBulkChannel

/**
 *
 * Implementation of a common Ptp camera.
 * Queues tasks for event checks, property values
 * and stopping the liveview.
 *
 */
class StandardPtpCamera(mtpSession: UsbBulkChannel, listener: CameraInterfaceListener?) : PtpCamera(mtpSession, listener) {
    val cameraListener: CameraInterfaceListener? = listener

    override fun checkEventQueue() {
        pendingActions.add(EventQueueCheckTask(this))
    }

    override fun setPropertyValue(propertyCode: Int, value: Int?) {
        pendingActions.add(SetPropertyTask(this))
    }

    override fun stopLiveview() {
        pendingActions.add(StopLiveviewTask(this))
    }

    override fun resumeShooting() {
        cameraListener?.onError("Not is supported by this version of the library")
    }

    override fun pauseShooting() {
        cameraListener?.onError("Not is supported by this version of the library")
    }

    override fun onLiveviewData(data: LiveviewData?) {
        cameraListener?.onError("Not is supported by this version of the library")
    }

}
