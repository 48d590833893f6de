package de.fendario.cameraremote

import operation.GetImageHandlesOperation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBitmapFactory
import stubs.PtpCameraStandIn
import stubs.PtpDataset
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    /**
     * Holds the session of the running test so that disconnect can close it after every test,
     * whether the test passed or failed.
     */
    private var connected: ConnectedCamera? = null

    private fun connect(configure: PtpCameraStandIn.() -> Unit) = ConnectedCamera(configure = configure).also { connected = it }

    @After
    fun disconnect() {
        // The safe call covers tests that never connect, such as invalidHandleCountGivesEmptyList.
        connected?.cameraInterface?.disconnect()
    }

    @Test
    fun listStoragesReportsEachStorageThenAllFound() {
        val session = connect { addStorage(CARD_2, "", "CARD 2") }
        session.log.step("onAllStoragesFound") { session.cameraInterface.listStorages(session.log) }
        // drop(1) leaves out the first logged line, so only the lines from the listing are
        // compared.
        assertEquals(
            listOf("onStorageFound 0x00010001 SD card", "onStorageFound 0x00020001 CARD 2", "onAllStoragesFound"),
            session.log.lines.drop(1)
        )
    }

    @Test
    fun storageLabelFallsBackToIndexAndFailureEndsListingOnce() {
        val session = connect { addStorage(CARD_2, "", "") }
        session.log.step("onAllStoragesFound") { session.cameraInterface.listStorages(session.log) }
        assertEquals("onStorageFound 0x00020001 Storage 1", session.log.lines[2])

        session.camera.operations.remove(0x1005)
        val mark = session.log.lines.size
        session.log.step("onAllStoragesFound") { session.cameraInterface.listStorages(session.log) }
        Thread.sleep(100)
        assertEquals(listOf("onAllStoragesFound"), session.log.lines.drop(mark))
    }

    @Test
    fun listImagesGivesHandlesOfThatStorageAndFormat() {
        val session = connect { addStorage(CARD_2, "", "CARD 2") }
        val first = session.camera.addPicture(CARD_1, "DSC_0001.JPG", 64, 48)
        session.camera.addObject(CARD_1, 0x3004, "NOTES.TXT", "text".toByteArray())
        session.camera.addPicture(CARD_2, "DSC_0002.JPG", 64, 48)
        val third = session.camera.addPicture(CARD_1, "DSC_0003.JPG", 64, 48)

        val line = session.log.step("onImageHandlesRetrieved") { session.cameraInterface.listImages(CARD_1, listener = session.log) }
        assertEquals("onImageHandlesRetrieved 0x00010001 [$first,$third]", line)
    }

    @Test
    fun invalidHandleCountGivesEmptyList() {
        val operation = GetImageHandlesOperation(noCamera, EventLog(), CARD_1, 0x3801, 0)
        // The count claims 11 handles, which need 44 bytes, but only 40 follow. The parser must
        // return no handles rather than read past the payload.
        val payload = PtpDataset().u32(11).bytes(ByteArray(40)).toByteArray()
        operation.parseResponse(ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN), payload.size)
        assertEquals(0, operation.handles.size)
    }

    @Test
    fun retrievePictureInfoGivesInfoAndThumbnailOrNulls() {
        val session = connect {}
        val handle = session.camera.addPicture(CARD_1, "DSC_0001.JPG", 64, 48)
        val size = session.camera.objects.getValue(handle).data.size

        val line = session.log.step("onImageInfoRetrieved") { session.cameraInterface.retrievePictureInfo(handle, session.log) }
        assertEquals("onImageInfoRetrieved $handle DSC_0001.JPG $size 64x48 thumbnail=160x120", line)
        val missing = session.log.step("onImageInfoRetrieved") { session.cameraInterface.retrievePictureInfo(999, session.log) }
        assertEquals("onImageInfoRetrieved 999 null thumbnail=null", missing)
    }

    @Test
    fun otherThumbnailFormatMakesNoThumbnailRequest() {
        val session = connect {}
        // The thumbnail format 0x380B differs from the picture format 0x3801. The test checks that
        // GetThumb (0x100A) is never sent.
        val handle = session.camera.addObject(CARD_1, 0x3801, "DSC_0001.JPG", PtpCameraStandIn.jpeg(64, 48),
            0x380B, PtpCameraStandIn.jpeg(16, 12), 64, 48)

        val line = session.log.step("onImageInfoRetrieved") { session.cameraInterface.retrievePictureInfo(handle, session.log) }
        assertEquals(true, line.endsWith("thumbnail=null"))
        assertFalse(session.camera.requests.contains(0x100A))
    }

    @Test
    fun retrievePictureDeliversLargePictureAtHalfSize() {
        val session = connect {}
        val handle = session.camera.addPicture(CARD_1, "DSC_0001.JPG", 640, 480)
        // The random-pixel JPEG must be large, and the expected bitmap of 320x240 is half of
        // 640x480.
        assertEquals(true, session.camera.objects.getValue(handle).data.size > 20_000)

        val line = session.log.step("onCapturedPictureReceived") { session.cameraInterface.retrievePicture(handle) }
        assertEquals("onCapturedPictureReceived $handle DSC_0001.JPG thumbnail=160x120 bitmap=320x240", line)
    }

    @Test
    fun objectThatIsNoImageIsDeliveredWithoutBitmap() {
        // as on a device: data that is no image decodes to null, not to Robolectric's 100x100 stand-in
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val session = connect {}
        // Format 0x3004 with no thumbnail and no size, so both the thumbnail and the bitmap are
        // expected to be null.
        val handle = session.camera.addObject(CARD_1, 0x3004, "NOTES.TXT", "no picture here".toByteArray())

        val line = session.log.step("onCapturedPictureReceived") { session.cameraInterface.retrievePicture(handle) }
        assertEquals("onCapturedPictureReceived $handle NOTES.TXT thumbnail=null bitmap=null", line)
    }
}
