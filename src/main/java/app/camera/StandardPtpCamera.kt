/*
 * Provides the camera-specific behaviour for PtpCamera by queuing tasks for event checks, property
 * writes and stopping liveview on the shared action queue. Resuming, pausing and liveview frames
 * are not handled; those calls only report an error to the listener straight away, on the calling
 * thread.
 */
package app.camera

import app.camera.action.CheckEventQueueTask
import app.camera.action.StopLiveviewTask
import operation.SetPropertyOperation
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

    /**
     * Called by the io thread roughly every 700 ms, so each call adds one CheckEventQueueTask
     * behind any actions already queued.
     */
    override fun checkEventQueue() {
        pendingActions.add(CheckEventQueueTask(this))
    }

    override fun setPropertyValue(propertyCode: Int, value: Int?) {
        pendingActions.add(SetPropertyOperation(this, propertyCode, value))
    }

    override fun stopLiveview() {
        pendingActions.add(StopLiveviewTask(this))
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
