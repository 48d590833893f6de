/*
 * Checks the dataset parsers on hand-built little-endian byte streams, with no camera or session
 * involved. DeviceInfo and ObjectInfo are built from PtpDataset sequences laid out in field order,
 * and PtpUtil.readString is checked for how it reads its length prefix. The last test checks that
 * several label types end their toString with their hash code in hex.
 */
package de.fendario.cameraremote

import app.usb.HexToString
import de.fendario.cameraremote.data.DeviceInfo
import de.fendario.cameraremote.data.ObjectFormat
import de.fendario.cameraremote.data.ObjectInfo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.PtpDataset
import usb.HashedIdentity
import usb.HashedLabel
import usb.HashedName
import usb.PtpUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder

class ParsingTest {
    private fun buffer(dataset: PtpDataset) = ByteBuffer.wrap(dataset.toByteArray()).order(ByteOrder.LITTLE_ENDIAN)

    @Test
    fun deviceInfoIsParsedFromItsDataset() {
        // The fields follow DeviceInfo's order: standard version, vendor id, vendor version,
        // description, mode, five code arrays, then four strings. A single field out of order
        // would misread every field after it.
        val info = DeviceInfo(buffer(PtpDataset()
            .u16(100).u32(0x0A).u16(100).string("Vendor extension").u16(0)
            .u16Array(listOf(0x1001, 0x9201)).u16Array(listOf(0x4002)).u16Array(listOf(0xD08D))
            .u16Array(listOf(0x3801)).u16Array(listOf(0x3801, 0x3808))
            .string("Maker").string("Model 7").string("V1.10").string("0042")))

        assertEquals("Vendor extension", info.vendorExtensionDesc)
        assertArrayEquals(intArrayOf(0x1001, 0x9201), info.operationsSupported)
        assertArrayEquals(intArrayOf(0xD08D), info.devicePropertiesSupported)
        assertArrayEquals(intArrayOf(0x3801, 0x3808), info.imageFormats)
        assertEquals("Maker", info.manufacturer)
        assertEquals("Model 7", info.model)
        assertEquals("0042", info.serialNumber)
    }

    @Test
    fun objectInfoIsParsedFromItsDataset() {
        val info = ObjectInfo(buffer(PtpDataset()
            .u32(0x00010001).u16(0x3801).u16(0).u32(123456).u16(0x3808).u32(2345).u32(160).u32(120)
            .u32(640).u32(480).u32(24).u32(0).u16(0).u32(0).u32(7)
            .string("DSC_0007.JPG").string("20261216T101500").string("").string("")))

        assertEquals(0x00010001, info.storageId)
        assertEquals(123456, info.objectCompressedSize)
        assertEquals(0x3808, info.thumbFormat)
        assertEquals(640, info.imagePixWidth)
        assertEquals(480, info.imagePixHeight)
        assertEquals("DSC_0007.JPG", info.filename)
        assertEquals("20261216T101500", info.captureDate)
    }

    @Test
    fun stringLengthIsAnUnsignedCount() {
        // A zero length byte means an empty string that takes exactly one byte, which leaves 0x55
        // unread.
        val empty = buffer(PtpDataset().u8(0).u8(0x55))
        assertEquals("", PtpUtil.readString(empty))
        assertEquals(1, empty.position())

        // A long string whose length would turn negative if it were read as a signed byte. The
        // 0x55 marker after it proves that the reader stopped at the string's end.
        val long = "x".repeat(199)
        val dataset = buffer(PtpDataset().string(long).u8(0x55))
        assertEquals(long, PtpUtil.readString(dataset))
        assertEquals(0x55, dataset.get().toInt())
    }

    @Test
    fun hexLabelsPrintTheirHash() {
        for (label in listOf(HexToString(), ObjectFormat, HashedIdentity(), HashedLabel(), HashedName())) {
            // For a hashCode of 0x1a2b the string must end with (0x1a2b). %04x pads shorter values
            // to four digits.
            assertTrue(label.toString().endsWith(String.format("(0x%04x)", label.hashCode())))
        }
    }
}
