package de.fendario.cameraremote.data

import android.graphics.Bitmap
import java.nio.ByteBuffer

/**
 * One live view frame with its zoom, histogram and AF frame values; vendors extend it.
 */
open class LiveviewData(
    open var bitmap: Bitmap? = null,
    open var zoomFactor: Int = 0,
    open var zoomRectLeft: Int = 0,
    open var zoomRectTop: Int = 0,
    open var zoomRectRight: Int = 0,
    open var zoomRectBottom: Int = 0,
    open var hasHistogram: Boolean = false,
    open var histogram: ByteBuffer? = null,
    open var hasAfFrame: Boolean = false
)
