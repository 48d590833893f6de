package de.fendario.cameraremote

import app.camera.CameraApi
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import stubs.PtpCameraStandIn
import java.lang.reflect.Proxy

const val CARD_1 = 0x00010001
const val CARD_2 = 0x00020001

/** A CameraApi that answers nothing, for operations whose parsing alone is tested. */
val noCamera = Proxy.newProxyInstance(CameraApi::class.java.classLoader, arrayOf(CameraApi::class.java)) { _, _, _ -> null } as CameraApi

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
