/*
 * Holds PTP object format codes as named integer constants for comparison with the objectFormat
 * and thumbFormat fields of ObjectInfo. It also offers a helper that renders a raw code as hex
 * text for display. The codes fall into ranges: 0x3000 for non-image formats, 0x3800 for image
 * formats, 0xB802 through 0xBB83 for further media, collection, document and personal-data kinds,
 * and a small 0xB1xx group of Eos codes. Nothing here maps a code back to its constant name.
 */
package de.fendario.cameraremote.data

/**
 * Object format codes as reported in [ObjectInfo].
 */
object ObjectFormat {

    /**
     * Each range opens with its undefined code: 0x3000 starts the non-image formats and 0x3800
     * starts the image formats.
     */
    const val UndefinedNonImageObject = 0x3000
    const val Association = 0x3001
    const val Script = 0x3002
    const val Executable = 0x3003
    const val Text = 0x3004
    const val HTML = 0x3005
    const val DPOF = 0x3006
    const val AIFF = 0x3007
    const val WAV = 0x3008
    const val MP3 = 0x3009
    const val AVI = 0x300A
    const val MPEG = 0x300B
    const val ASF = 0x300C
    const val UndefinedImageObject = 0x3800
    const val EXIF_JPEG = 0x3801
    const val TIFF_EP = 0x3802
    const val FlashPix = 0x3803
    const val BMP = 0x3804
    const val CIFF = 0x3805
    const val UndefinedReserved1 = 0x3806
    const val GIF = 0x3807
    const val JFIF = 0x3808
    const val PCD = 0x3809
    const val PICT = 0x380A
    const val PNG = 0x380B
    const val UndefinedReserved2 = 0x380C
    const val TIFF = 0x380D
    const val TIFF_IT = 0x380E
    const val JP2 = 0x380F
    const val JPX = 0x3810

    /**
     * The codes from here on are not kept in strict numeric order (0xB881 sits between 0xB802 and
     * 0xB803), so find a code by its value, not by its position.
     */
    const val UndefinedFirmware = 0xB802
    const val WindowsImageFormat = 0xB881
    const val WBMP = 0xB803
    const val JPEGXR = 0xB804
    const val UndefinedAudio = 0xB900
    const val WMA = 0xB901
    const val OGG = 0xB902
    const val AAC = 0xB903
    const val Audible = 0xB904
    const val FLAC = 0xB906
    const val QCELP = 0xB907
    const val AMR = 0xB908
    const val Undefined = 0xB980
    const val VideoWMV = 0xB981
    const val MP4 = 0xB982
    const val ContainerMP2 = 0xB983
    const val GPContainer = 0xB984
    const val G2 = 0xB985
    const val AVCHD = 0xB986
    const val ATSCTS = 0xB987
    const val DVBTS = 0xB988
    const val UndefinedCollection = 0xBA00
    const val AbstractMultimediaAlbum = 0xBA01
    const val AbstractImageAlbum = 0xBA02
    const val AbstractAudioAlbum = 0xBA03
    const val AbstractVideoAlbum = 0xBA04
    const val AbstractAudioVideoPlaylist = 0xBA05
    const val AbstractContactGroup = 0xBA06
    const val AbstractMessageFolder = 0xBA07
    const val AbstractChapteredProduction = 0xBA08
    const val AbstractAudioPlaylist = 0xBA09
    const val AbstractVideoPlaylist = 0xBA0A
    const val AbstractMediacast = 0xBA0B
    const val WPLPlaylist = 0xBA10
    const val M3UPlaylist = 0xBA11
    const val MPLPlaylist = 0xBA12
    const val ASXPlaylist = 0xBA13
    const val PLSPlaylist = 0xBA14
    const val UndefinedDocument = 0xBA80
    const val AbstractDocument = 0xBA81
    const val XMLDocument = 0xBA82
    const val MicrosoftWordDocument = 0xBA83
    const val MHTCompiledHTMLDocument = 0xBA84
    const val MicrosoftExcelSpreadsheet = 0xBA85
    const val MicrosoftPowerpointPresentation = 0xBA86
    const val UndefinedMessage = 0xBB00
    const val AbstractMessage = 0xBB01
    const val UndefinedBookmark = 0xBB10
    const val AbstractBookmark = 0xBB11
    const val UndefinedAppointment = 0xBB20
    const val AbstractAppointment = 0xBB21
    const val vCalendar10 = 0xBB22
    const val UndefinedTask = 0xBB40
    const val AbstractTask = 0xBB41
    const val iCalendar = 0xBB42
    const val UndefinedNote = 0xBB60
    const val AbstractNote = 0xBB61
    const val UndefinedContact = 0xBB80
    const val AbstractContact = 0xBB81
    const val vCard2 = 0xBB82
    const val vCard3 = 0xBB83

    const val EosCRW = 0xB101
    const val EosCRW3 = 0xB103
    const val EosMOV = 0xB104

    /**
     * Any.toString gives the class name, an at-sign and the hash code in hex; the same hash code
     * is then appended again in parentheses as "0x" plus at least four hex digits.
     */
    override fun toString(): String {
        return super.toString() + "(" + String.format("0x%04x", hashCode()) + ")"
    }

    /**
     * The result is this object's Any.toString text with the given code in parentheses, so 0x3801
     * ends in "(0x3801)". %04x pads only to four digits, so a negative int prints in its
     * eight-digit two's-complement form, such as ffffb101 for a sign-extended 0xB101.
     */
    fun objectFormat(format: Int): String {
        return super.toString() + "(" + String.format("0x%04x", format) + ")"
    }
}
