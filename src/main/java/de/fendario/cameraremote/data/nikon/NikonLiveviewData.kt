/*
 * Holds one Nikon live view frame with its zoom, histogram and AF-frame flags, extending the
 * shared LiveviewData model with Nikon's own AF frame centre, size and whole-image dimensions.
 */
package de.fendario.cameraremote.data.nikon

import android.graphics.Bitmap
import de.fendario.cameraremote.data.LiveviewData
import java.nio.ByteBuffer

/**
 * Only the common fields are forwarded to the LiveviewData constructor; the six Nikon values live
 * here alone, and each defaults to 0.
 */
class NikonLiveviewData(
    override var bitmap: Bitmap? = null,
    override var zoomFactor: Int = 0,
    override var zoomRectLeft: Int = 0,
    override var zoomRectTop: Int = 0,
    override var zoomRectRight: Int = 0,
    override var zoomRectBottom: Int = 0,
    override var hasHistogram: Boolean = false,
    override var histogram: ByteBuffer? = null,
    override var hasAfFrame: Boolean = false,

    // Nikon specific values
    var nikonAfFrameCenterX: Int = 0,
    var nikonAfFrameCenterY: Int = 0,
    var nikonAfFrameWidth: Int = 0,
    var nikonAfFrameHeight: Int = 0,
    var nikonWholeWidth: Int = 0,
    var nikonWholeHeight: Int = 0
) : LiveviewData(
    bitmap,
    zoomFactor,
    zoomRectLeft,
    zoomRectTop,
    zoomRectRight,
    zoomRectBottom,
    hasHistogram,
    histogram,
    hasAfFrame
)
