package de.fendario.cameraremote

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.PtpCameraStandIn

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val context = RuntimeEnvironment.getApplication()
    private var cameraInterface: CameraInterface? = null

    @After
    fun disconnect() {
        cameraInterface?.disconnect()
    }

    @Test
    fun connectOpensSessionAndReadsDeviceInfo() {
        val log = EventLog()
        val camera = PtpCameraStandIn(0x04B0, "Nikon Corporation", "PTP stand-in")
        cameraInterface = CameraInterface(context, log)
        assertNull(cameraInterface!!.deviceInfo)

        log.step("onCameraStarted") { assertEquals(true, cameraInterface!!.connect(camera.plugIn(context))) }

        val info = cameraInterface!!.deviceInfo!!
        assertEquals("Nikon Corporation", info.manufacturer)
        assertEquals("PTP stand-in", info.model)
        assertArrayEquals(camera.operations.toIntArray(), info.operationsSupported)
        // Device info (0x1001) is requested before the session is opened (0x1002), matching
        // EventReaderOperation being queued after the device info request.
        assertEquals(listOf(0x1001, 0x1002), camera.requests.take(2))
        assertEquals(true, camera.sessionOpen)
    }

    @Test
    fun disconnectClosesSessionAndLaterCallsDoNothing() {
        val connected = ConnectedCamera()
        val log = connected.log
        log.step("onCameraStopped") { connected.cameraInterface.disconnect() }
        assertFalse(connected.camera.sessionOpen)

        val requests = connected.camera.requests.size
        val lines = log.lines.size
        connected.cameraInterface.disconnect()
        connected.cameraInterface.listStorages(log)
        connected.cameraInterface.focus()
        // Gives any stray work time to run on other threads and on the main looper before
        // counting. Both counts must be unchanged.
        Thread.sleep(100)
        ShadowLooper.idleMainLooper()
        assertEquals(requests, connected.camera.requests.size)
        assertEquals(lines, log.lines.size)
        assertNull(connected.cameraInterface.deviceInfo)
    }

    @Test
    fun disconnectReturnsWhileTheCameraIsBusyClosing() {
        // Three busy answers mean the closing request is sent four times, as asserted below.
        val connected = ConnectedCamera { busyCloses = 3 }
        connected.log.step("onCameraStopped") {
            val start = System.currentTimeMillis()
            connected.cameraInterface.disconnect()
            // disconnect must not wait out the busy retries. The 300 ms bound covers only its
            // return, while onCameraStopped arrives later through the step.
            assertTrue(System.currentTimeMillis() - start < 300)
        }
        assertEquals(4, connected.camera.requests.count { it == 0x1003 })
        assertFalse(connected.camera.sessionOpen)
    }

    @Test
    fun connectRulesOnTheUsbDevice() {
        // With bulk = false, connect returns false, while an unlisted vendor id makes it throw
        // with the message checked below.
        val noBulk = PtpCameraStandIn(0x04B0, "Nikon Corporation", "interrupt only").plugIn(context, bulk = false)
        assertFalse(CameraInterface(context, EventLog()).connect(noBulk))

        val unlisted = PtpCameraStandIn(0x1234, "Nobody", "unlisted").plugIn(context)
        try {
            CameraInterface(context, EventLog()).connect(unlisted)
            throw AssertionError("an unlisted vendor must throw")
        } catch (expected: RuntimeException) {
            assertEquals("Unsupported camera vendor!", expected.message)
        }
    }

    @Test
    fun refusedDeviceInfoReportsErrorAndClosesSession() {
        val log = EventLog()
        val camera = PtpCameraStandIn(0x04B0, "Nikon Corporation", "PTP stand-in")
        camera.operations.remove(0x1001)
        cameraInterface = CameraInterface(context, log)
        cameraInterface!!.connect(camera.plugIn(context))

        // The response code is printed in decimal, and 8197 is 0x2005.
        assertEquals("onError Couldn't read device information, error code \"8197\"", log.await("onError"))
        // Waits so that any request sent after the refusal would show up. Only 0x1001 was sent, so
        // no session was opened.
        Thread.sleep(200)
        assertEquals(listOf(0x1001), camera.requests)
        assertFalse(log.lines.contains("onCameraStarted"))
    }
}
