/*
 * Holds an open USB connection with its bulk endpoints and builds requests bound to the inbound
 * one.
 */
package app.usb

import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbRequest

class UsbTransport (val connection: UsbDeviceConnection, val bulkIn: UsbEndpoint, val bulkOut: UsbEndpoint, vendorId: Int, productId: Int) {
    fun createRequest(): UsbRequest {
        // Every call returns a new request already initialized on bulkIn.
        return UsbRequest().apply { initialize(connection, bulkIn) }
    }
}
