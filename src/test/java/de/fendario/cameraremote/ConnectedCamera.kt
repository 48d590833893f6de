package de.fendario.cameraremote

import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import stubs.PtpCameraStandIn

const val CARD_1 = 0x00010001
const val CARD_2 = 0x00020001

/**
 * A stand-in camera with one storage, set up by configure and connected through CameraInterface.
 */
class ConnectedCamera(vendorId: Int = 0x04B0, configure: PtpCameraStandIn.() -> Unit = {}) {
    val camera = PtpCameraStandIn(vendorId, "Nikon Corporation", "PTP stand-in")
        .addStorage(CARD_1, "SD card", "NIKON").apply(configure)
    val log = EventLog()
    val cameraInterface = CameraInterface(RuntimeEnvironment.getApplication(), log)

    init {
        log.step("onCameraStarted") {
            assertTrue(cameraInterface.connect(camera.plugIn(RuntimeEnvironment.getApplication())))
        }
    }
}
