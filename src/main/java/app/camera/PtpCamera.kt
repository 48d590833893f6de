/*
 * Drives a camera over a USB bulk channel by passing each request through one queue that a
 * dedicated thread drains. The public calls add command sets to pendingActions. UsbIoThread polls
 * that queue and runs each set with process(this), and the resulting operations call back into
 * onEvent, which writes the request and reads and reassembles the response. Results come back
 * through the on* callbacks, which post listener notifications to the handler's thread. The state
 * field is set to 1 at construction, 2 on connect, 3 on close, 4 when the session is closed and 5
 * on errors; delayed enqueues only go through while it is 2.
 */
package app.camera

import android.graphics.Bitmap
import android.hardware.usb.UsbRequest
import android.os.Handler
import android.util.Log
import app.camera.action.StartLiveviewTask
import camera.task.ImageInfoTask
import camera.task.ObjectFormatTask
import camera.task.StorageListing
import camera.task.ThumbnailTask
import de.fendario.cameraremote.CameraImageListener
import de.fendario.cameraremote.CameraInterfaceListener
import de.fendario.cameraremote.CameraStorageListener
import de.fendario.cameraremote.data.DeviceInfo
import de.fendario.cameraremote.data.ObjectInfo
import operation.CloseSessionOperation
import operation.EventReaderOperation
import operation.FocusOperation
import operation.GetDeviceInfoOperation
import operation.GetImageHandlesOperation
import operation.GetPropertyOperation
import operation.InitiateCaptureOperation
import operation.Operation
import usb.ConstantNames
import usb.HashedName
import usb.UsbBulkChannel
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 *
 * This is the main class of the PTP camera driver.
 * It implements the command interface to the camera,
 * which is defined in `CameraApi` and
 * provides methods to start and stop the camera.
 *
 *
 * Further camera specific methods must be implemented
 * by a subclass.
 *
 *
 * The main internals of this class are a `UsbIoThread`,
 * which continuously reads, writes and parses USB data,
 * a `pendingActions` queue, which is filled with
 * actions and operations, and
 * a UsbBulkChannel, which provides the actual mapping
 * to the wires on the USB bus.
 *
 */
abstract class PtpCamera(
        mtpSession: UsbBulkChannel, val listener: CameraInterfaceListener?) : CameraApi {

    /**
     * Bulk channel that supplies the connection, the in and out endpoints and the UsbRequests used
     * by the io thread.
     */
    val session: UsbBulkChannel
    /**
     * Shared between the threads that call into the camera and the io thread, which takes one
     * action at a time in FIFO order; the blocking queue lets both sides use it without extra
     * locking.
     */
    val pendingActions: LinkedBlockingQueue<CameraCommandSet>
    /**
     * Created here but only started at the end of init, after the first actions are queued.
     */
    val ioThread: UsbIoThread
    /**
     * Created on the constructing thread, so every listener callback posted through it runs on
     * that thread's Looper rather than on the io thread.
     */
    val handler: Handler

    @JvmField
    var deviceInfo: DeviceInfo? = null
    /**
     * Filled from the device info by setSupportedOperations, which replaces its whole content each
     * time.
     */
    val supportedOperations: MutableSet<Int>

    /**
     * Maps a property code seen from the camera to the code reported to the listener;
     * onPropertyChanged forwards only the codes that have an entry here.
     */
    val knownProperties: MutableMap<Int, Int>
    val objects: HashMap<Int, ObjectInfo>
    /**
     * Last raw value per camera property code, written on the io thread for every change, mapped
     * or not.
     */
    val propertyCache: HashMap<Int, Int>

    /**
     * Values under the mapped codes, written inside handler posts and so only on the handler's
     * thread.
     */
    val currentProperties:MutableMap<Int,Int>;
    val knownObjectHandles: MutableSet<Int>
    var liveviewSupported: Boolean
    var liveviewRunning: Boolean
    /**
     * Sample size handed to each ThumbnailTask queued by retrieveImage.
     */
    var defaultSampleSize: Int

    var transactionId: Int

    var state: Int

    /**
     * The order matters: GetDeviceInfoOperation is queued before the EventReaderOperation and
     * before the thread starts, so device info is the first action processed.
     */
    init {
        session = mtpSession
        pendingActions = LinkedBlockingQueue()
        ioThread = UsbIoThread()
        handler = Handler()

        supportedOperations = HashSet()
        knownProperties = HashMap()
        objects = HashMap()
        propertyCache = HashMap()
        currentProperties = HashMap()
        knownObjectHandles = HashSet()

        liveviewSupported = false
        liveviewRunning = false
        defaultSampleSize = 2

        transactionId = 0

        queueInit()
        queueEventReader()
        ioThread.start()
        state = 1
    }


    override fun getDeviceInfo(): DeviceInfo? {
        return deviceInfo
    }

    /**
     * Returns the current id and then increments it, so the first call after construction or
     * resetTransactionId yields 0.
     */
    override fun nextTransactionId(): Int {
        if (transactionId >= 4294901759L) {
            transactionId = 0
        }
        return transactionId++
    }

    override fun resetTransactionId() {
        transactionId = 0
    }

    override fun retrieveImageInfo(listener: CameraImageListener, objectHandle: Int) {
        pendingActions.add(ImageInfoTask(this, listener, objectHandle))
    }

    fun queueInit() {
        pendingActions.add(GetDeviceInfoOperation(this))
    }

    /**
     * Stores the device info and takes over its supported operations.
     *
     * @param deviceInfo the device info for this camera
     */
    override fun onDeviceInfo(deviceInfo: DeviceInfo) {
        // The set is copied into a fresh HashSet, so duplicate operation codes collapse, and it
        // then goes through the overridable setSupportedOperations.
        this.deviceInfo = deviceInfo
        val ops = deviceInfo.operationsSupported
        val opsL = HashSet<Int>()
        for (op in ops) {
            opsL.add(op)
        }
        setSupportedOperations(opsL)

    }

    /**
     * Queues an EventReaderOperation
     */
    fun queueEventReader() {
        pendingActions.add(EventReaderOperation(this))
    }

    /**
     * Checks for new camera events. Called periodically by the io thread.
     */
    open fun checkEventQueue() {
        // The default only reports an error; it is called from the io thread roughly every 700 ms,
        // so subclasses override it to queue a real check.
        listener?.onError("Queue event check is not yet implemented")
    }

    /**
     * Replaces the supported operations and marks liveview as supported
     * if the camera offers the matching operation.
     *
     * @param operations supported operations
     */
    open fun setSupportedOperations(operations: Set<Int>) {
        // Clearing first makes the set mirror only the latest list; liveviewSupported is only ever
        // switched on here, never back off.
        this.supportedOperations.clear()
        this.supportedOperations.addAll(operations)
        if (operations.contains(37203)) {
            liveviewSupported = true
        }
        operations.contains(53512)
    }

    /**
     * Handles a PTP error: closes the session and reports the message to the listener.
     */
    override fun onPtpError(message: String) {
        // closeSession sets state to 4 after the 5 assigned here, so the state left behind is 4.
        Log.e(TAG, "onPtpError: $message")
        state = 5
        closeSession()
        handler.post { listener?.onError(message) }
    }

    /**
     * Drops all pending actions and queues a CloseSessionOperation, which stops the io thread
     * once the camera has answered it.
     */
    override fun close() {
        // Clearing the queue makes the CloseSessionOperation the next action the io thread takes.
        state = 3
        pendingActions.clear()
        pendingActions.add(CloseSessionOperation(this))
        // Pushing the last poll time about 1,000,000 ms ahead keeps the io loop's 700 ms check
        // from calling checkEventQueue while the close is pending.
        ioThread.lastPollTime = System.currentTimeMillis() + 1000000
    }

    override fun startLiveview() {
        pendingActions.add(StartLiveviewTask(this))
    }

    /**
     * Queues a ThumbnailTask for the object, decoded at the default sample size.
     *
     * @param objectHandle the handle of the object
     */
    override fun retrieveImage(objectHandle: Int) {
        pendingActions.add(ThumbnailTask(this, objectHandle, defaultSampleSize))
    }

    override fun focus() {
        // The listener is notified before the FocusOperation is even queued, so focus start is
        // reported regardless of when the camera acts on it.
        onFocusStarted()
        pendingActions.add(FocusOperation(this))
    }

    override fun capture(storageId: Int, objectFormat: Int?) {
        // A null format is sent as 0.
        pendingActions.add(InitiateCaptureOperation(this, storageId, objectFormat ?: 0))
    }

    /**
     * Called while the device is busy: re-queues the action if requested and waits a bit.
     *
     * @param action the action to retry
     */
    public override fun onDeviceBusy(action: CameraCommandSet, requeue: Boolean) {
        // Runs on the io thread, so the 200 ms sleep also pauses processing of the queue; an
        // interrupted sleep is ignored.
        Log.i(TAG, "onDeviceBusy, sleeping a bit")
        if (requeue) {
            // The action is reset and appended at the tail, so every action already queued runs
            // before the retry.
            action.reset()
            pendingActions.add(action)
        }
        try {
            Thread.sleep(200)
        } catch (e: InterruptedException) {
        }
    }

    override fun enqueueDelayed(operation: Operation?, delayMillis: Int) {
        // The delay runs on the handler's thread, and the state is checked only when it expires,
        // so an operation scheduled before a close is dropped.
        handler.postDelayed({ enqueueIfActive(operation) }, delayMillis.toLong())
    }

    /**
     * add an operation to the queue if the current state is active .
     *
     * @param operation the operation to enqueue
     */
    private fun enqueueIfActive(operation: Operation?) {
        if (state == 2) {
            // The operation must be non-null here, or this throws while the camera is active.
            pendingActions.add(operation!!)
        }
    }

    public override fun retrieveStorages(listener: CameraStorageListener) {
        pendingActions.add(StorageListing(this, listener))
    }

    override fun retrieveImageHandles(listener: CameraStorageListener, storageId: Int, imageFormatCode: Int, associationHandle: Int) {
        pendingActions.add(GetImageHandlesOperation(this, listener, storageId, imageFormatCode, associationHandle))
    }

    /**
     * Queues a GetPropertyOperation for a known object handle.
     *
     * @param objectHandle the handle of the object
     */
    override fun setPostviewSize(objectHandle: Int) {
        // Queues only when the handle is known through either knownProperties or
        // knownObjectHandles and objects also holds a non-null entry for it; otherwise the call
        // does nothing.
        if ((knownProperties.containsKey(objectHandle) || knownObjectHandles.contains(objectHandle)) && objects.containsKey(objectHandle) && objects[objectHandle] != null) {
            pendingActions.add(GetPropertyOperation(this, objectHandle, 0))
        }
    }

    public override fun retrieveObjectFormat(objectHandle: Int) {
        pendingActions.add(ObjectFormatTask(this, objectHandle))
    }

    override fun onObjectAdded(objectHandle: Int, objectFormat: Int) {
        handler.post { listener?.onObjectAdded(objectHandle, objectFormat) }
    }

    override fun finishRecording() {
    }

    override fun stopTimelapse() {
    }

    override fun onLiveviewStarted() {
        liveviewRunning = true
        handler.post { listener?.onLiveviewStarted() }
    }

    override fun onLiveviewStopped() {
        liveviewRunning = false
        handler.post { listener?.onLiveviewStopped() }
    }

    override fun onPictureReceived(objectHandle: Int, filename: String, thumbnail: Bitmap?, image: Bitmap?) {
        handler.post { listener?.onCapturedPictureReceived(objectHandle, filename, thumbnail, image) }
    }

    override fun onPropertyChanged(propertyCode: Int, value: Int) {
        Log.i(TAG, "p " + propertyCode + " " + value)
        // The raw value is cached before the mapping lookup, so unmapped codes are recorded too,
        // even though they are never forwarded.
        propertyCache[propertyCode] = value
        val realProperty = knownProperties[propertyCode]
        Log.d(TAG, String.format("onPropertyChanged %s %s(%d)",
                ConstantNames.findConstantName(propertyCode, HashedName::class.java),
                if (realProperty == null) "" else ConstantNames.findConstantName(realProperty, HashedName::class.java),
                value))
        if (realProperty != null) {
            handler.post {
                // Both the map update and the listener call happen on the handler's thread, so
                // readers there see currentProperties and the callback in step.
                currentProperties[realProperty] = value
                listener?.onPropertyChanged(realProperty, value)
            }
        }
    }

    fun onUsbError(error: String) {
        Log.e(TAG, "onUsbError: $error")
        // The queue is emptied before closing; here the state ends at 5 because it is set after
        // closeSession's 4.
        pendingActions.clear()
        closeSession()
        state = 5
        handler.post { listener?.onError("Error in USB communication: $error") }
    }

    fun closeSession() {
        state = 4
        // Locks the io thread object, the same monitor the run loop uses when it reads the flag,
        // so the loop sees the stop after its current poll returns, within about one second.
        synchronized(ioThread) {
            ioThread.stopRequested = true
        }
        // Closing the connection makes any further bulk transfers by a running operation fail.
        session.connection.close()
    }

    override fun onConnected() {
        state = 2
        handler.post { listener?.onCameraStarted() }
    }

    override fun onDisconnected() {
        closeSession()
        handler.post { listener?.onCameraStopped() }
    }

    override fun onFocusStarted() {
        handler.post { listener?.onFocusStarted() }
    }

    override fun onFocusEnded(success: Boolean) {
        handler.post { listener?.onFocusEnded(success) }
    }

    /**
     * Sets are executed one by one, and their operations reach the USB link through onEvent; the
     * thread acts as the CameraEventListener passed to process.
     */
    inner class UsbIoThread : Thread(), CameraEventListener {
        var stopRequested = false
        var inEndpointPacketSize = 0
        var outEndpointPacketSize = 0

        var lastPollTime: Long = 0

        var secondRequest: UsbRequest? = null
        var firstRequest: UsbRequest? = null
        var thirdRequest: UsbRequest? = null
        /**
         * Each of the three pipelined requests reads at most this many bytes; it is also the
         * starting payload buffer size.
         */
        val BUFFER_SIZE = 16384

        var firstBuffer: ByteBuffer? = null
        var secondBuffer: ByteBuffer? = null
        var thirdBuffer: ByteBuffer? = null
        var headerBuffer: ByteBuffer? = null
        /**
         * Current capacity of payloadBuffer; it only grows, so a large object keeps a large buffer
         * for later transfers.
         */
        var payloadSize: Int = BUFFER_SIZE
        var payloadBuffer: ByteBuffer? = null
        override fun run() {
            outEndpointPacketSize = session.bulkOut.getMaxPacketSize()
            inEndpointPacketSize = session.bulkIn.getMaxPacketSize()
            // Packet sizes must lie between 1 and 65535; otherwise the error path closes the
            // session and the thread exits before allocating anything.
            if (outEndpointPacketSize <= 0 || outEndpointPacketSize > 65535) {
                onUsbError(String.format("Usb initialization error: out size invalid %d", outEndpointPacketSize))
                return
            }
            if (inEndpointPacketSize <= 0 || inEndpointPacketSize > 65535) {
                onUsbError(String.format("usb initialization error: in size invalid %d", inEndpointPacketSize))
                return
            }
            // The header buffer is sized to the larger packet size, since it holds both the
            // outgoing request and the first incoming packet.
            headerBuffer = ByteBuffer.allocate(Math.max(outEndpointPacketSize, inEndpointPacketSize))
            headerBuffer!!.order(ByteOrder.LITTLE_ENDIAN)
            firstBuffer = ByteBuffer.allocate(BUFFER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
            secondBuffer = ByteBuffer.allocate(BUFFER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
            thirdBuffer = ByteBuffer.allocate(BUFFER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
            payloadBuffer = ByteBuffer.allocate(payloadSize).order(ByteOrder.LITTLE_ENDIAN)
            firstRequest = session.newRequest()
            secondRequest = session.newRequest()
            thirdRequest = session.newRequest()
            var operation: CameraCommandSet?

            // Runs the queued actions until a stop is requested
            while (synchronized(this) { !stopRequested }) {
                // Event checks run at most once per 700 ms, and only between actions, because a
                // running action blocks the loop.
                if (lastPollTime + 700 < System.currentTimeMillis()) {
                    lastPollTime = System.currentTimeMillis()
                    checkEventQueue()
                }
                operation = try {
                    // The one-second timeout keeps the loop waking up, so the stop flag and the
                    // event check are rechecked even when nothing is queued.
                    pendingActions.poll(1000, TimeUnit.MILLISECONDS)
                } catch (e: InterruptedException) {
                    continue
                }
                if (operation != null) {
                    operation.process(this)
                }
            }
            // Requests are closed only after the loop ends; the early error returns above leave
            // them unallocated.
            thirdRequest!!.close()
            secondRequest!!.close()
            firstRequest!!.close()
        }

        override fun onEvent(ptpOperation: Operation) {
            // The request is written from position 0, and the position after writing gives the
            // number of bytes to send.
            headerBuffer!!.position(0)
            ptpOperation.writeRequest(headerBuffer!!)

            val headerBufferLength = headerBuffer!!.position()
            var position = session.connection.bulkTransfer(session.bulkOut, headerBuffer!!.array(), headerBufferLength, 30000)
            if (position < headerBufferLength) {
                onUsbError(String.format("Code CP %d %d", position, headerBufferLength))
                return
            }
            // One request may need several response containers, such as a data phase and a
            // response phase, and each pass reads one container until the operation marks itself
            // finished.
            while (!ptpOperation.finished) {
                var responseBuffer = headerBuffer!!
                responseBuffer.position(0)
                // Repeat the read until the camera returns data
                var receivedBytes = 0
                while (receivedBytes == 0) {
                    // Reads one packet at a time; a zero-byte read is retried, while a negative
                    // result falls through to the header length check below.
                    receivedBytes = session.connection.bulkTransfer(session.bulkIn, responseBuffer.array(), inEndpointPacketSize, 30000)
                }
                position = receivedBytes
                // A PTP container header is 12 bytes, so anything shorter cannot be parsed.
                if (position < 12) {
                    onUsbError(String.format("Couldn't read header, only %d bytes available!", position))
                    return
                }
                // The little-endian first word is the total container length; when it fits in the
                // first packet, the packet itself is parsed.
                val readObjectLength = responseBuffer.int
                if (position < readObjectLength) {
                    //Create a larger new buffer to handle the incoming data.
                    if (readObjectLength > payloadSize) {
                        // Grows by half again, capped near Int.MAX_VALUE but never below the
                        // needed length: for a length of 20000 the new size is max(20000, 30000) =
                        // 30000.
                        val newPayloadSize = max(readObjectLength.toLong(), min(Int.MAX_VALUE.toLong() - 8, readObjectLength.toLong() * 3 / 2)).toInt()
                        try {
                            payloadBuffer = ByteBuffer.allocate(newPayloadSize).order(ByteOrder.LITTLE_ENDIAN)
                        } catch (e: OutOfMemoryError) {
                            onUsbError(String.format("Object length %d exceeds available memory", readObjectLength))
                            return
                        }
                        payloadSize = newPayloadSize
                    }
                    payloadBuffer!!.position(0)
                    payloadBuffer!!.put(responseBuffer.array(), 0, position)

                    // The rest of the payload is read through three alternating requests
                    var firstLength = min(BUFFER_SIZE, readObjectLength - position)

                    // With 16384-byte chunks, at most two requests are queued before the loop; for
                    // a length of 40000 and 512 bytes already read, the first two take 16384 each.
                    var secondLength = max(0, min(BUFFER_SIZE, readObjectLength - position - firstLength))
                    firstRequest!!.queue(firstBuffer, firstLength)
                    if (secondLength > 0) {
                        secondRequest!!.queue(secondBuffer, secondLength)
                    }
                    while (position < readObjectLength) {
                        // Continuing that example, the third request takes the remaining 40000 -
                        // 512 - 32768 = 6720 bytes, after which the refills of the first and
                        // second come out as 0 and the loop ends at exactly 40000.
                        val thirdLength =max(0, min(BUFFER_SIZE, readObjectLength - position - firstLength - secondLength))
                        if (thirdLength > 0) {
                            thirdBuffer!!.position(0)
                            thirdRequest!!.queue(thirdBuffer, thirdLength)
                        }
                        if (firstLength > 0) {
                            // The waits are matched to requests in the order they were queued:
                            // first, then second, then third. Each copy appends its chunk to the
                            // payload at the running position.
                            session.connection.requestWait()
                            System.arraycopy(firstBuffer!!.array(), 0, payloadBuffer!!.array(), position, firstLength)
                            position += firstLength
                        }

                        // The first request is refilled while the others are still in flight, so
                        // up to three reads overlap on the bus.
                        firstLength = max(0, min(BUFFER_SIZE, readObjectLength - position - secondLength - thirdLength))
                        if (firstLength > 0) {
                            firstBuffer!!.position(0)
                            firstRequest!!.queue(firstBuffer, firstLength)
                        }

                        if (secondLength > 0) {
                            session.connection.requestWait()

                            //Copy data from the request buffer to the payload buffer
                            System.arraycopy(secondBuffer!!.array(), 0, payloadBuffer!!.array(), position, secondLength)

                            position += secondLength
                        }

                        secondLength = max(0, min(BUFFER_SIZE, readObjectLength - position - firstLength - thirdLength))
                        if (secondLength > 0) {
                            secondBuffer!!.position(0)
                            secondRequest!!.queue(secondBuffer, secondLength)
                        }
                        if (thirdLength > 0) {
                            session.connection.requestWait()
                            System.arraycopy(thirdBuffer!!.array(), 0, payloadBuffer!!.array(), position, thirdLength)
                            position += thirdLength
                        }
                    }
                    // Parsing then reads the full reassembled container, including the header
                    // bytes copied from the first packet.
                    responseBuffer = payloadBuffer!!
                }
                responseBuffer.position(0)
                try {
                    // A parse failure is logged and routed to onPtpError, which closes the
                    // session; the reported length is the container length read from the header.
                    ptpOperation.parseResponse(responseBuffer)
                } catch (e: RuntimeException) {
                    Log.e(TAG, "Exception " + e.localizedMessage)
                    e.printStackTrace()
                    onPtpError(String.format("Error parsing %s with length %d", ptpOperation.javaClass.simpleName, readObjectLength))
                }
            }
        }
    }

    companion object {
        private const val TAG = "Camera"
    }
}
