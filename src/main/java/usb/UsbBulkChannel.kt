package usb

import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbRequest

/**
 * Wraps a UsbDeviceConnection together with its bulk endpoints.
 */
class UsbBulkChannel(
    val connection: UsbDeviceConnection,
    val bulkIn: UsbEndpoint,
    val bulkOut: UsbEndpoint,
    vendorId: Int,
    productId: Int,
) {
	/** Creates a request initialized on the bulk-in endpoint. */
	fun newRequest(): UsbRequest {
		// Each call returns a new request on bulk-in only, which the caller must close.
		val request = UsbRequest()
		request.initialize(connection, bulkIn)
		return request
	}
}
