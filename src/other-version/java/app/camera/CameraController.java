/*
 * Declares the operations a camera controller exposes to its callers: connecting and disconnecting
 * by address, capture, liveview, focus, flash and shoot modes, property setting, storage browsing
 * and image download. Methods named "on..." are callbacks through which focus, liveview, image
 * data and property-change events are reported back to the controller. Several requests return
 * void and deliver results to a listener passed in, so callers must keep that listener ready for
 * results.
 */
package app.camera;

import android.content.Context;
import android.graphics.Bitmap;

import de.fendario.cameraremote.CameraImageListener;
import de.fendario.cameraremote.CameraStorageListener;
import de.fendario.cameraremote.data.DeviceInfo;
import de.fendario.cameraremote.data.LiveviewData;

import operation.Operation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CameraController {

    @NotNull Context getContext();

    @Nullable DeviceInfo getDeviceInfo();

    void setDeviceInfo(@NotNull DeviceInfo deviceInfo);

    void startCapture();

    void stopCapture();

    void addStorageListener(@NotNull CameraStorageListener storageListener);

    /**
     * Browsing results arrive through the given listener; the storage id, object handle and the
     * "from" index select what is listed.
     */
    void browseStorage(@NotNull CameraStorageListener storageListener, int currentStorageId, int currentObjecthandle, int from);

    /**
     * The image for objectHandle is delivered to imageListener rather than returned.
     */
    void downloadImage(@NotNull CameraImageListener imageListener, int objectHandle);

    void setFocusMode(int focusMode);
    void setProperty(int value, @Nullable Integer result);
    void requestFocus();

    void cancelFocus();
    void onFocusStarted();
    /**
     * The boolean reports whether focusing succeeded.
     */
    void onFocusEnded(boolean success);

    void setShootMode(int function);

    void startLiveview();

    void stopLiveview();


    void pauseLiveview();

    void onLiveviewStopped();


    /**
     * Either bitmap may be null, so implementations must handle an image that has only a url and
     * handle.
     */
    void onImageDataReceived(int handle, @NotNull String url, @Nullable Bitmap thumbnail, @Nullable Bitmap largeImage);

    void setFlashMode(int flashMode);

    void setPropertyValue(int value, int toggleOrEnableLiveview);

    void release();

    void onPropertyChanged(int value, int value2);

    void connect(@NotNull String address);

    void disconnect();

    void sendCommand(@NotNull CameraCommand cmd, boolean isImportant);


    int getStatus();

    /**
     * The operation may be null; the int gives how many further attempts to make.
     */
    void sendPacket(@Nullable Operation operation, int reattemptAttempts);

    void onLiveviewData(@Nullable LiveviewData data);
}
