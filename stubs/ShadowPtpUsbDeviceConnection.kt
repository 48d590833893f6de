/*
 * Part of the stand-in for a USB PTP camera (test code, not in the library): a shadow of
 * UsbDeviceConnection that carries bulk transfers and queued requests to the PtpCameraStandIn
 * plugged in under the connection's device.
 */
package stubs

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbRequest
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowUsbDeviceConnection
import org.robolectric.util.ReflectionHelpers

@Implements(UsbDeviceConnection::class)
class ShadowPtpUsbDeviceConnection : ShadowUsbDeviceConnection() {
    @RealObject
    private lateinit var realConnection: UsbDeviceConnection

    private val queued = ArrayDeque<UsbRequest>()

    private val camera: PtpCameraStandIn
        get() = PtpCameraStandIn.attached.getValue(ReflectionHelpers.getField<UsbDevice>(realConnection, "mDevice").deviceName)

    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int): Int =
        bulkTransfer(endpoint, buffer, 0, length, timeout)

    /** OUT hands the bytes to the camera; IN returns at most length bytes of its current container. */
    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, offset: Int, length: Int, timeout: Int): Int =
        if (endpoint.direction == UsbConstants.USB_DIR_OUT) camera.receive(buffer, offset, length)
        else camera.send(buffer, offset, length)

    /** Completes the queued requests in the order they were queued. */
    @Implementation
    override fun requestWait(): UsbRequest? {
        val request = synchronized(queued) { queued.removeFirstOrNull() } ?: return null
        Shadow.extract<ShadowPtpUsbRequest>(request).complete(camera)
        return request
    }

    fun enqueue(request: UsbRequest) {
        synchronized(queued) { queued.addLast(request) }
    }
}
