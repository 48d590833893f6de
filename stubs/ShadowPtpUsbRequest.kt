/*
 * Part of the stand-in for a USB PTP camera (test code, not in the library): a shadow of
 * UsbRequest whose queued reads are filled from the camera when the connection waits for them.
 */
package stubs

import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbRequest
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import java.nio.ByteBuffer

@Implements(UsbRequest::class)
class ShadowPtpUsbRequest {
    @RealObject
    private lateinit var realRequest: UsbRequest

    private var connection: UsbDeviceConnection? = null
    private var buffer: ByteBuffer? = null
    private var length = 0

    @Implementation
    fun initialize(connection: UsbDeviceConnection, endpoint: UsbEndpoint): Boolean {
        this.connection = connection
        return true
    }

    @Implementation
    fun queue(buffer: ByteBuffer, length: Int): Boolean {
        this.buffer = buffer
        this.length = length
        Shadow.extract<ShadowPtpUsbDeviceConnection>(connection).enqueue(realRequest)
        return true
    }

    @Implementation
    fun close() {
        connection = null
    }

    /** Fills the buffer's array from offset 0, as Android does for a queued read. */
    fun complete(camera: PtpCameraStandIn) {
        camera.send(buffer!!.array(), 0, length)
    }
}
