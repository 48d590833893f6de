/*
 * Adapts the shared PtpCamera behaviour by adding task objects to the inherited pendingActions
 * queue instead of talking to the camera directly. Event polling, stopping live view and property
 * writes therefore run in the order they were queued. Property changes are logged and passed on to
 * the base class after a focus-point callback is posted through the inherited handler. Live view
 * support is turned on only when the camera reports all three required operations. Fetching a live
 * view image, pausing and resuming just report an error to the listener.
 */
package app.camera

import android.util.Log

import de.fendario.cameraremote.CameraInterfaceListener
import de.fendario.cameraremote.data.LiveviewData

import app.camera.action.CheckEventQueueTask
import app.camera.action.StopLiveviewTask

import operation.SetPropertyOperation

import usb.UsbBulkChannel

/**
 * With a null listener, the error and focus-point reports below are skipped without notice.
 */
class NikonCamera(mtpSession: UsbBulkChannel, listener: CameraInterfaceListener?) : PtpCamera(mtpSession, listener) {
    override fun onPropertyChanged(id: Int, value: Int) {
        Log.i("NikonCamera", "p $id $value")
        // 0xD08D: the focus points have changed
        if (id == 0xD08D) {
            // Posting through the handler runs the callback on the handler's thread rather than
            // the caller's; the base call below still runs for every id.
            handler.post { listener?.onFocusPointsChanged() }
        }
        super.onPropertyChanged(id, value)
    }

    override fun checkEventQueue() {
        pendingActions.add(CheckEventQueueTask(this))
    }

    override fun setSupportedOperations(operations: Set<Int>) {
        // Clearing before adding makes the set match the latest report instead of collecting
        // operations from earlier calls.
        this.supportedOperations.clear()
        this.supportedOperations.addAll(operations)

        // live view needs all three of these operations
        if (operations.contains(0x9203) &&
            operations.contains(0x9201) &&
            operations.contains(0x9202)
        ) {
            // The flag is only ever set here, so a later report without these operations leaves an
            // earlier true value in place.
            liveviewSupported = true
        }
        // these operations are checked but not used yet
        if (operations.contains(0x9204)) {
        }
        if (operations.contains(0x9205)) {
        }
        if (operations.contains(0x90C1)) {
        }
    }

    override fun stopLiveview() {
        pendingActions.add(StopLiveviewTask(this))
    }

    override fun getLiveviewImage(reuse: LiveviewData?) {
        listener?.onError("Not is supported by this version of the library")
    }

    override fun setPropertyValue(id: Int, value: Int?) {
        if (liveviewRunning) {
            // Queued ahead of the write, so live view is stopped before the property is changed.
            pendingActions.add(StopLiveviewTask(this, false))
        }
        pendingActions.add(SetPropertyOperation(this, id, value))
    }

    override fun pauseShooting() {
        listener?.onError("Not is supported by this version of the library")
    }

    override fun resumeShooting() {
        listener?.onError("Not is supported by this version of the library")
    }
}
