/*
 * The library's example: a Nikon-vendor camera stand-in (stubs/) with two storages and three
 * pictures, the real CameraInterface with the application Context and the camera's UsbDevice, and
 * every public call in turn, printing each result as it arrives. It asserts nothing.
 * Run: mvn -B test -Dtest=CameraRemoteExample
 */
package example

import de.fendario.cameraremote.CameraInterface
import de.fendario.cameraremote.EventLog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.PtpCameraStandIn

@RunWith(RobolectricTestRunner::class)
class CameraRemoteExample {

    @Test
    fun run() {
        val camera = PtpCameraStandIn(0x04B0, "Nikon Corporation", "PTP stand-in")
            .addStorage(0x00010001, "SD card slot 1", "NIKON")
            .addStorage(0x00020001, "", "CARD 2")
        camera.addPicture(0x00010001, "DSC_0001.JPG", 640, 480)
        camera.addPicture(0x00010001, "DSC_0002.JPG", 320, 240)
        camera.addPicture(0x00020001, "DSC_0003.JPG", 320, 240)
        // Two busy answers, the setting that focusRetriesWhileBusyThenEnds uses to make focus
        // retry.
        camera.busyAnswers = 2
        val device = camera.plugIn(RuntimeEnvironment.getApplication())

        // With echo set, each callback line is printed as it arrives, and that printing is the
        // example's whole output.
        val log = EventLog(echo = true)
        val cameraInterface = CameraInterface(RuntimeEnvironment.getApplication(), log)

        // step waits for onCameraStarted, so deviceInfo can be read with !! below; it is null
        // until connect has read it.
        log.step("onCameraStarted") { println("connect: " + cameraInterface.connect(device)) }
        val info = cameraInterface.deviceInfo!!
        println("deviceInfo: ${info.manufacturer} ${info.model}, ${info.operationsSupported.size} operations")

        log.step("onAllStoragesFound") { cameraInterface.listStorages(log) }
        // Cuts the list out of a line such as onImageHandlesRetrieved 0x00010001 [1,2] and parses
        // it. An empty or null list would make toInt throw.
        val handles = log.step("onImageHandlesRetrieved") {
            cameraInterface.listImages(0x00010001, listener = log)
        }.substringAfter('[').substringBefore(']').split(',').map { it.toInt() }

        log.step("onImageInfoRetrieved") { cameraInterface.retrievePictureInfo(handles[0], log) }
        println("retrievePictureInfo of a handle the camera does not have:")
        // EventLog prints missing info and a missing thumbnail as null, so an unknown handle shows
        // up as nulls in the printed line.
        log.step("onImageInfoRetrieved") { cameraInterface.retrievePictureInfo(999, log) }
        log.step("onCapturedPictureReceived") { cameraInterface.retrievePicture(handles[0]) }

        // The returned line reads onObjectAdded <handle> <format>, so split(' ')[1] is the handle
        // of the new picture.
        val added = log.step("onObjectAdded") { cameraInterface.triggerCapture() }
        log.step("onCapturedPictureReceived") { cameraInterface.retrievePicture(added.split(' ')[1].toInt()) }

        log.step("onFocusEnded") { cameraInterface.focus() }

        log.step("onLiveviewStarted") { cameraInterface.startLiveview() }
        // getLiveviewPicture answers with an error line, the same one that LiveviewTest checks.
        log.step("onError") { cameraInterface.getLiveviewPicture() }
        log.step("onLiveviewStopped") { cameraInterface.stopLiveview() }

        println("a dial turned on the camera (focus points, 0xD08D):")
        log.step("onFocusPointsChanged") { camera.changeProperty(0xD08D, 1) }

        log.step("onCameraStopped") { cameraInterface.disconnect() }
        // SessionTest checks that a second disconnect sends no request and logs nothing, so no
        // step waits here.
        cameraInterface.disconnect()
        println("disconnect again: nothing happens")
    }
}
