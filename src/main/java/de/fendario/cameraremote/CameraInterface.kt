/*
 * Drives a USB camera. connect scans the device's interfaces for bulk in and out endpoints, opens
 * the device and wraps it in a UsbBulkChannel. It then picks a CameraApi session class from the
 * vendor id. Every other member forwards to that session through a null-safe call, so calls made
 * before connect or after disconnect do nothing, and deviceInfo is null then. The methods return
 * nothing; the constructor listener and any per-call listeners are handed on to the session.
 */
package de.fendario.cameraremote

import app.camera.CameraApi
import app.camera.GenericPtpCamera
import app.camera.NikonCamera
import app.camera.SonyCamera
import app.camera.StandardPtpCamera

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbManager
import android.util.Log

import usb.UsbBulkChannel

import de.fendario.cameraremote.data.DeviceInfo
import de.fendario.cameraremote.data.LiveviewData
import de.fendario.cameraremote.data.ObjectFormat

class CameraInterface(context: Context, cameraListener: CameraInterfaceListener) {
    private val listener = cameraListener
    private var usbManager: UsbManager? = context.getSystemService(Context.USB_SERVICE) as UsbManager
    /**
     * Active vendor session: null until connect succeeds and again after disconnect.
     */
    private var session: CameraApi? = null

    /**
     * Returns false when no interface has exactly three endpoints including a bulk IN and a bulk
     * OUT endpoint. Throws RuntimeException for a vendor id missing from the table below.
     */
    fun connect(device: UsbDevice): Boolean {
        val manager = usbManager ?: return false

        // Get the correct endpoints
        for (i in 0 until device.interfaceCount) {
            val usbIf = device.getInterface(i)
            // Only interfaces with exactly three endpoints are checked, and endpoints of other
            // transfer types are ignored. For example, two bulk endpoints plus one interrupt
            // endpoint qualify.
            if (usbIf.endpointCount == 3) {
                var inEndpoint: UsbEndpoint? = null
                var outEndpoint: UsbEndpoint? = null
                for (endp in 0 until usbIf.endpointCount) {
                    val ep = usbIf.getEndpoint(endp)

                    // If several bulk endpoints share a direction, the last one found is kept.
                    if (ep.type == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (ep.direction == UsbConstants.USB_DIR_IN) {
                            inEndpoint = ep
                        } else if (ep.direction == UsbConstants.USB_DIR_OUT) {
                            outEndpoint = ep
                        }
                    }
                }
                if (inEndpoint != null && outEndpoint != null) {
                    val connection = manager.openDevice(device)
                    val usbChannel = UsbBulkChannel(
                        connection,
                        inEndpoint,
                        outEndpoint,
                        device.vendorId,
                        device.productId
                    )
                    Log.i("CameraInterface", "The camera vendor id: " + device.vendorId)
                    // The vendor id alone selects the implementation. Several ids share
                    // GenericPtpCamera and differ only in the name string passed to it.
                    session = when (device.vendorId) {
                        0x04B0 -> NikonCamera(usbChannel, listener)
                        0x04A9 -> StandardPtpCamera(usbChannel, listener)
                        0x040A -> GenericPtpCamera(usbChannel, listener, "Kodak")
                        0x07B4 -> GenericPtpCamera(usbChannel, listener, "Olympus")
                        0x04CB -> GenericPtpCamera(usbChannel, listener, "Fuji")
                        0x054C -> SonyCamera(usbChannel, listener)
                        0x0594 -> GenericPtpCamera(usbChannel, listener, "Ricoh")
                        0x07CF -> GenericPtpCamera(usbChannel, listener, "Casio")
                        0x132B -> GenericPtpCamera(usbChannel, listener, "Konica")
                        else -> {
                            Log.e("CameraInterface", "The camera vendor with id: " + device.vendorId + " is currently not supported!")
                            // The opened connection is closed before throwing, so an unsupported
                            // device is not left open, and session keeps its earlier value.
                            connection.close()
                            throw RuntimeException("Unsupported camera vendor!")
                        }
                    }

                    // The first usable interface wins, and any later interfaces are not examined.
                    return true
                }
            }
        }
        return false
    }

    /**
     * Session is cleared after closing so that the forwarding methods become no-ops.
     */
    fun disconnect() {
        session?.close()
        session = null
    }

    fun focus() {
        session?.focus()
    }

    val deviceInfo: DeviceInfo?
        get() = session?.getDeviceInfo()

    fun triggerCapture() {
        session?.capture(0, null)
    }

    fun retrievePicture(handle: Int) {
        session?.retrieveImage(handle)
    }

    fun retrievePictureInfo(handle: Int, listener: CameraImageListener) {
        session?.retrieveImageInfo(listener, handle)
    }

    fun listStorages(listener: CameraStorageListener) {
        session?.retrieveStorages(listener)
    }

    // 0x3801 is the EXIF/JPEG object format
    fun listImages(storageId: Int, objectFormat: Int = ObjectFormat.EXIF_JPEG, listener: CameraStorageListener) {
        session?.retrieveImageHandles(listener, storageId, objectFormat, 0)
    }

    fun startLiveview() {
        session?.startLiveview()
    }

    /**
     * An optional earlier LiveviewData is passed through to the session.
     */
    fun getLiveviewPicture(reuse: LiveviewData? = null) {
        session?.getLiveviewImage(reuse)
    }

    fun stopLiveview() {
        session?.stopLiveview()
    }
}
