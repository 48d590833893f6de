/*
 * Serves as the single listener for every interface, storage and image callback in the tests,
 * turning each one into a text line appended to lines. Tests call step or await to block until a
 * line with a given prefix exists, pumping Robolectric's main looper meanwhile so that callbacks
 * posted there run. The formats here are what the tests compare against, so changing a string
 * changes their expected values.
 */
package de.fendario.cameraremote

import android.graphics.Bitmap
import android.os.Looper
import de.fendario.cameraremote.data.LiveviewData
import de.fendario.cameraremote.data.ObjectInfo
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Collections

/**
 * Records every callback of the three listeners as a line; echo prints each line as it arrives.
 */
class EventLog(private val echo: Boolean = false) : CameraInterfaceListener, CameraStorageListener, CameraImageListener {
    /**
     * Synchronized so that appends can come from a thread other than the one waiting in await.
     * Iterating still needs the list's own lock, which await takes.
     */
    val lines: MutableList<String> = Collections.synchronizedList(ArrayList())

    private fun add(line: String) {
        if (echo) println(line)
        lines.add(line)
    }

    private fun size(bitmap: Bitmap?) = bitmap?.let { "${it.width}x${it.height}" } ?: "null"

    /** Runs the action, then idles the main looper until a new line starts with prefix; returns it. */
    fun step(prefix: String, action: () -> Unit): String {
        // Taken before the action runs, so a matching line from an earlier step is skipped. The
        // example's second onCapturedPictureReceived step therefore returns the new line, not the
        // first one.
        val mark = lines.size
        action()
        return await(prefix, mark)
    }

    fun await(prefix: String, from: Int = 0): String {
        // Ten seconds of wall time. The line check comes first in the loop, so a line that is
        // present at the deadline still returns.
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            synchronized(lines) { lines.drop(from).firstOrNull { it.startsWith(prefix) } }?.let { return it }
            if (System.currentTimeMillis() > deadline) throw AssertionError("no \"$prefix\" in $lines")
            // Runs main-looper tasks that fall due within the next 10 ms of looper time, then
            // sleeps 5 ms of real time so other threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    override fun onError(message: String) = add("onError $message")
    override fun onCameraStarted() = add("onCameraStarted")
    override fun onCameraStopped() = add("onCameraStopped")
    override fun onPropertyChanged(property: Int, value: Int) = add("onPropertyChanged $property $value")
    override fun onPropertyStateChanged(property: Int, enabled: Boolean) = add("onPropertyStateChanged $property $enabled")
    override fun onPropertyDescChanged(property: Int, values: IntArray?) = add("onPropertyDescChanged $property")
    override fun onCapturedPictureReceived(objectHandle: Int, filename: String?, thumbnail: Bitmap?, bitmap: Bitmap?) =
        add("onCapturedPictureReceived $objectHandle $filename thumbnail=${size(thumbnail)} bitmap=${size(bitmap)}")
    override fun onObjectAdded(handle: Int, format: Int) = add("onObjectAdded $handle ${String.format("0x%04x", format)}")
    override fun onFocusPointsChanged() = add("onFocusPointsChanged")
    override fun onFocusStarted() = add("onFocusStarted")
    override fun onFocusEnded(hasFocused: Boolean) = add("onFocusEnded $hasFocused")
    override fun onLiveviewStarted() = add("onLiveviewStarted")
    override fun onLiveviewStopped() = add("onLiveviewStopped")
    override fun onLiveviewData(data: LiveviewData?) = add("onLiveviewData")

    override fun onStorageFound(storageId: Int, label: String?) = add("onStorageFound ${String.format("0x%08x", storageId)} $label")
    override fun onAllStoragesFound() = add("onAllStoragesFound")
    /**
     * Prints the storage id as eight hex digits and the handles comma-separated in brackets, such
     * as [1,2]. Null handles print as [null].
     */
    override fun onImageHandlesRetrieved(storageId: Int, handles: IntArray?) =
        add("onImageHandlesRetrieved ${String.format("0x%08x", storageId)} [${handles?.joinToString(",")}]")

    override fun onImageRetrieved(objectHandle: Int, image: Bitmap?) = add("onImageRetrieved $objectHandle ${size(image)}")
    override fun onImageInfoRetrieved(objectHandle: Int, objectInfo: ObjectInfo?, thumbnail: Bitmap?) =
        add("onImageInfoRetrieved $objectHandle " +
            (objectInfo?.let { "${it.filename} ${it.objectCompressedSize} ${it.imagePixWidth}x${it.imagePixHeight}" } ?: "null") +
            " thumbnail=${size(thumbnail)}")
}
