/*
 * Stand-in for a USB PTP camera (test code, not in the library). It answers the PTP operations
 * the library sends from its own state: device info, storages, objects with JPEG pictures and
 * thumbnails made at run time, device properties and an event queue. The shadows in this folder
 * carry the USB transfers to it.
 */
package stubs

import android.content.Context
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Random
import javax.imageio.ImageIO

class PtpCameraStandIn(val vendorId: Int, val manufacturer: String, val model: String) {

    class Storage(val id: Int, val description: String, val volumeLabel: String)

    class StoredObject(
        val handle: Int, val storageId: Int, val format: Int, val filename: String, val data: ByteArray,
        val thumbFormat: Int, val thumb: ByteArray?, val width: Int, val height: Int
    )

    /** The operations this camera reports and answers; any other code gets OperationNotSupported. */
    val operations = sortedSetOf(
        0x1001, 0x1002, 0x1003, 0x1004, 0x1005, 0x1007, 0x1008, 0x1009, 0x100A, 0x100E, 0x1015,
        0x90C7, 0x90C8, 0x9201, 0x9202
    )

    /** How many DeviceReady requests are answered DeviceBusy before OK. */
    var busyAnswers = 0

    /** How many CloseSession requests are answered DeviceBusy before the session closes. */
    var busyCloses = 0

    val storages = ArrayList<Storage>()
    val objects = LinkedHashMap<Int, StoredObject>()
    val properties = HashMap<Int, Int>()
    val events = ArrayList<Pair<Int, Int>>()

    /** Every operation code received, in order. */
    val requests = ArrayList<Int>()

    var sessionOpen = false
        private set
    var liveview = false
        private set

    private var nextHandle = 1
    private val pending = ArrayDeque<ByteArray>()
    private var pendingOffset = 0

    fun addStorage(id: Int, description: String, volumeLabel: String) = apply {
        storages.add(Storage(id, description, volumeLabel))
    }

    /** Adds a JPEG picture of the given size with a 160x120 JPEG thumbnail; returns its handle. */
    @Synchronized
    fun addPicture(storageId: Int, filename: String, width: Int, height: Int): Int =
        addObject(storageId, 0x3801, filename, jpeg(width, height), 0x3801, jpeg(160, 120), width, height)

    @Synchronized
    fun addObject(
        storageId: Int, format: Int, filename: String, data: ByteArray,
        thumbFormat: Int = 0, thumb: ByteArray? = null, width: Int = 0, height: Int = 0
    ): Int {
        val handle = nextHandle++
        objects[handle] = StoredObject(handle, storageId, format, filename, data, thumbFormat, thumb, width, height)
        return handle
    }

    /** A property changed on the camera itself (a dial turned): the new value and an event. */
    @Synchronized
    fun changeProperty(code: Int, value: Int) {
        properties[code] = value
        events.add(0x4006 to code)
    }

    /** Builds the camera's USB device (one still image interface) and plugs it in. */
    fun plugIn(context: Context, bulk: Boolean = true): UsbDevice {
        val dataType = if (bulk) UsbConstants.USB_ENDPOINT_XFER_BULK else UsbConstants.USB_ENDPOINT_XFER_INT
        val usbInterface = UsbInterface(0, 0, "PTP", 6, 1, 1)
        usbInterface.setEndpoints(arrayOf(
            UsbEndpoint(0x81, dataType, 512, 0),
            UsbEndpoint(0x02, dataType, 512, 0),
            UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 9)
        ))
        val configuration = UsbConfiguration(1, "PTP", 0x80, 50)
        configuration.setInterfaces(arrayOf(usbInterface))
        val device = UsbDevice.Builder(
            DEVICE_NAME, vendorId, 0x0400, 0, 0, 0, manufacturer, model, "1.0",
            arrayOf(configuration), "0001", false, false, false, false, false
        ).build(IUsbSerialReader.Default())
        attached[DEVICE_NAME] = this
        shadowOf(context.getSystemService(Context.USB_SERVICE) as UsbManager).addOrUpdateUsbDevice(device, true)
        return device
    }

    /** Bytes the host sends on the bulk OUT endpoint: one or more containers. */
    @Synchronized
    fun receive(bytes: ByteArray, offset: Int, length: Int): Int {
        val buffer = ByteBuffer.wrap(bytes, offset, length).order(ByteOrder.LITTLE_ENDIAN)
        while (buffer.remaining() >= 12) {
            val start = buffer.position()
            val containerLength = buffer.int
            val type = buffer.short.toInt()
            val code = buffer.short.toInt() and 0xffff
            val transactionId = buffer.int
            val params = IntArray((containerLength - 12) / 4) { buffer.int }
            buffer.position(start + containerLength)
            // data sent by the host (SetDevicePropValue) is not taken: that code is answered as
            // not supported
            if (type == 1) {
                requests.add(code)
                answer(code, transactionId, params)
            }
        }
        return length
    }

    /** Bytes for the bulk IN endpoint: at most length bytes of the current container, -1 if none. */
    @Synchronized
    fun send(bytes: ByteArray, offset: Int, length: Int): Int {
        val container = pending.firstOrNull() ?: return -1
        val count = minOf(length, container.size - pendingOffset)
        System.arraycopy(container, pendingOffset, bytes, offset, count)
        pendingOffset += count
        if (pendingOffset == container.size) {
            pending.removeFirst()
            pendingOffset = 0
        }
        return count
    }

    private fun answer(code: Int, transactionId: Int, params: IntArray) {
        val param = params.getOrElse(0) { 0 }
        var data: ByteArray? = null
        val response = when {
            code !in operations -> 0x2005
            code == 0x1001 -> { data = deviceInfo(); 0x2001 }
            code == 0x1002 -> { sessionOpen = true; 0x2001 }
            !sessionOpen -> 0x2003
            code == 0x1003 -> if (busyCloses > 0) { busyCloses--; 0x2019 } else { sessionOpen = false; liveview = false; 0x2001 }
            code == 0x1004 -> { data = PtpDataset().u32Array(storages.map { it.id }).toByteArray(); 0x2001 }
            code == 0x1005 -> storages.find { it.id == param }?.let { data = storageInfo(it); 0x2001 } ?: 0x2008
            code == 0x1007 -> {
                val handles = objects.values.filter {
                    (param == -1 || it.storageId == param) && (params.getOrElse(1) { 0 } == 0 || it.format == params[1])
                }.map { it.handle }
                data = PtpDataset().u32Array(handles).toByteArray()
                0x2001
            }
            code == 0x1008 -> objects[param]?.let { data = objectInfo(it); 0x2001 } ?: 0x2009
            code == 0x1009 -> objects[param]?.let { data = it.data; 0x2001 } ?: 0x2009
            code == 0x100A -> objects[param]?.let { obj -> obj.thumb?.let { data = it; 0x2001 } ?: 0x2010 } ?: 0x2009
            code == 0x100E -> capture(transactionId, param, params.getOrElse(1) { 0 })
            code == 0x1015 -> properties[param]?.let { data = PtpDataset().u16(it).toByteArray(); 0x2001 } ?: 0x200A
            code == 0x90C7 -> {
                val dataset = PtpDataset().u16(events.size)
                events.forEach { dataset.u16(it.first).u32(it.second) }
                events.clear()
                data = dataset.toByteArray()
                0x2001
            }
            code == 0x90C8 -> if (busyAnswers > 0) { busyAnswers--; 0x2019 } else 0x2001
            code == 0x9201 -> { liveview = true; 0x2001 }
            code == 0x9202 -> { liveview = false; 0x2001 }
            else -> 0x2005
        }
        data?.let { pending.addLast(PtpDataset.container(2, code, transactionId, it)) }
        pending.addLast(PtpDataset.container(3, response, transactionId))
    }

    private fun capture(transactionId: Int, storageId: Int, format: Int): Int {
        val storage = if (storageId == 0) storages.firstOrNull()?.id else storages.find { it.id == storageId }?.id
        if (storage == null || (format != 0 && format != 0x3801)) return 0x2008
        val handle = addPicture(storage, String.format("DSC_%04d.JPG", nextHandle), 640, 480)
        events.add(0x4002 to handle)
        events.add(0x400D to transactionId)
        return 0x2001
    }

    private fun deviceInfo(): ByteArray = PtpDataset()
        .u16(100).u32(if (vendorId == 0x04B0) 0x0A else 0x06).u16(100).string("")
        .u16(0).u16Array(operations).u16Array(listOf(0x4002, 0x4006, 0x400D))
        .u16Array(properties.keys.sorted()).u16Array(listOf(0x3801)).u16Array(listOf(0x3801))
        .string(manufacturer).string(model).string("V1.00").string("0001")
        .toByteArray()

    private fun storageInfo(storage: Storage): ByteArray = PtpDataset()
        .u16(0x0004).u16(0x0002).u16(0x0000).u64(32L shl 30).u64(16L shl 30).u32(1000)
        .string(storage.description).string(storage.volumeLabel)
        .toByteArray()

    private fun objectInfo(obj: StoredObject): ByteArray = PtpDataset()
        .u32(obj.storageId).u16(obj.format).u16(0).u32(obj.data.size)
        .u16(obj.thumbFormat).u32(obj.thumb?.size ?: 0).u32(if (obj.thumb != null) 160 else 0).u32(if (obj.thumb != null) 120 else 0)
        .u32(obj.width).u32(obj.height).u32(if (obj.width > 0) 24 else 0).u32(0)
        .u16(0).u32(0).u32(0)
        .string(obj.filename).string("20261216T120000").string("20261216T120000").string("")
        .toByteArray()

    companion object {
        const val DEVICE_NAME = "/dev/bus/usb/001/002"

        val attached = HashMap<String, PtpCameraStandIn>()

        /** A JPEG of random pixels (so it does not compress away), made with javax.imageio. */
        fun jpeg(width: Int, height: Int): ByteArray {
            val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            val random = Random(width * 31L + height)
            for (y in 0 until height) for (x in 0 until width) image.setRGB(x, y, random.nextInt(0x1000000))
            val out = ByteArrayOutputStream()
            ImageIO.write(image, "jpg", out)
            return out.toByteArray()
        }
    }
}
