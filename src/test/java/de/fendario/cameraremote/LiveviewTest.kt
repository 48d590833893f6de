package de.fendario.cameraremote

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveviewTest {
    private val session = ConnectedCamera()

    @After
    fun disconnect() {
        session.cameraInterface.disconnect()
    }

    @Test
    fun startLiveviewEntersLiveview() {
        session.log.step("onLiveviewStarted") { session.cameraInterface.startLiveview() }
        assertEquals(true, session.camera.liveview)
    }

    @Test
    fun liveviewPictureIsNotSupported() {
        val line = session.log.step("onError") { session.cameraInterface.getLiveviewPicture() }
        assertEquals("onError Not is supported by this version of the library", line)
    }

    @Test
    fun stopLiveviewLeavesLiveview() {
        // Live view is started first, so false afterwards shows that the stop took effect rather
        // than that live view never started.
        session.log.step("onLiveviewStarted") { session.cameraInterface.startLiveview() }
        session.log.step("onLiveviewStopped") { session.cameraInterface.stopLiveview() }
        assertEquals(false, session.camera.liveview)
    }
}
