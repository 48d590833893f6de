package de.fendario.cameraremote

import operation.GetPropertyOperation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.PtpCameraStandIn
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class CaptureFocusEventTest {
    private var connected: ConnectedCamera? = null

    private fun connect(vendorId: Int = 0x04B0, configure: PtpCameraStandIn.() -> Unit = {}) =
        ConnectedCamera(vendorId, configure).also { connected = it }

    @After
    fun disconnect() {
        connected?.cameraInterface?.disconnect()
    }

    @Test
    fun triggerCaptureReportsTheNewObject() {
        val session = connect()
        val line = session.log.step("onObjectAdded") { session.cameraInterface.triggerCapture() }

        val handle = session.camera.objects.keys.single()
        assertEquals("onObjectAdded $handle 0x3801", line)
    }

    @Test
    fun focusRetriesWhileBusyThenEnds() {
        val session = connect { busyAnswers = 2 }
        session.log.step("onFocusEnded") { session.cameraInterface.focus() }

        assertEquals(listOf("onFocusStarted", "onFocusEnded true"), session.log.lines.filter { it.startsWith("onFocus") })
        // Two busy answers plus the final accepted request make three 0x90C8 requests.
        assertEquals(3, session.camera.requests.count { it == 0x90C8 })
    }

    @Test
    fun focusEndsFalseWithoutDeviceReady() {
        val session = connect { operations.remove(0x90C8) }
        assertEquals("onFocusEnded false", session.log.step("onFocusEnded") { session.cameraInterface.focus() })
    }

    @Test
    fun focusPointPropertyChangedOnCameraIsReported() {
        val session = connect()
        session.log.step("onFocusPointsChanged") { session.camera.changeProperty(0xD08D, 1) }
        assertEquals(true, session.camera.requests.contains(0x1015))
    }

    @Test
    fun genericCameraReportsMissingEventCheck() {
        // Vendor id 0x040A instead of 0x04B0 makes the connect path report this error without any
        // further call from the test.
        val session = connect(0x040A)
        assertEquals("onError Queue event check is not yet implemented", session.log.await("onError"))
    }

    @Test
    fun propertyValueIsReadByDataType() {
        fun read(dataType: Int, vararg bytes: Int): Int {
            val operation = GetPropertyOperation(noCamera, 0x5001, dataType)
            operation.parseResponse(ByteBuffer.wrap(ByteArray(bytes.size) { bytes[it].toByte() }).order(ByteOrder.LITTLE_ENDIAN), bytes.size)
            return operation.value
        }
        // The data type picks the width and the sign. Type 1 reads 0xFE as -2 and type 2 as 254.
        // Types 3 and 4 read bytes FE FF little endian as 0xFFFE, which is -2 signed and 65534
        // unsigned. Type 6 reads four bytes.
        assertEquals(-2, read(1, 0xFE))
        assertEquals(254, read(2, 0xFE))
        assertEquals(-2, read(3, 0xFE, 0xFF))
        assertEquals(65534, read(4, 0xFE, 0xFF))
        assertEquals(0x12345678, read(6, 0x78, 0x56, 0x34, 0x12))
    }
}
