/*
 * Declares the operations a camera service must provide: device info, connection state, storage
 * and image retrieval, property changes, liveview, focus and capture, shooting control,
 * transaction ids and error reporting. Most request methods have matching on-prefixed methods,
 * such as startLiveview with onLiveviewStarted, focus with onFocusStarted and onFocusEnded, and
 * setPropertyValue with onPropertyChanged. Storage and image-info requests take a non-null
 * listener, while the other requests return void.
 */
package app.camera;

import android.graphics.Bitmap;

import de.fendario.cameraremote.CameraImageListener;
import de.fendario.cameraremote.CameraStorageListener;
import de.fendario.cameraremote.data.DeviceInfo;
import de.fendario.cameraremote.data.LiveviewData;

import operation.Operation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An interface for the camera service to be implemented
 *
 */

public interface CameraApi{

    /**
     * Callers must handle a null result, since the return value is declared nullable.
     */
    @Nullable
    DeviceInfo getDeviceInfo();
    void onDeviceInfo(@NotNull DeviceInfo info);

    void onConnected();

    void onDisconnected();

    void retrieveStorages(@NotNull CameraStorageListener listener);
    void retrieveImageHandles(@NotNull CameraStorageListener listener, int storageId, int objectFormat, int associationHandle);
    void retrieveImageInfo(@NotNull CameraImageListener listener, int objectHandle);

    void retrieveImage(int objectHandle);

    /**
     * The value is a nullable Integer, but onPropertyChanged takes a primitive int, so a null
     * passed here can never reach that callback.
     */
    void setPropertyValue(int propertyCode, @Nullable Integer value);
    void onPropertyChanged(int propertyCode, int value);

    void startLiveview();
    void stopLiveview();

    /**
     * The reused data may be null, and implementations must handle that case.
     */
    void getLiveviewImage(@Nullable LiveviewData reuse);

    void onLiveviewStarted();
    void onLiveviewStopped();

    void focus();
    /**
     * The object format may be null, while retrieveImageHandles takes it as a primitive int.
     */
    void capture(int storageId, @Nullable Integer objectFormat);
    void onFocusStarted();
    void onFocusEnded(boolean success);

    void resumeShooting();
    void pauseShooting();
    void finishRecording();

    /**
     * The filename is declared non-null, while either bitmap may be null.
     */
    void onPictureReceived(int objectHandle, @NotNull String filename, @Nullable Bitmap thumbnail, @Nullable Bitmap image);
    void enqueueDelayed(@Nullable Operation operation, int delayMillis);


    void retrieveObjectFormat(int objectHandle);
    int nextTransactionId();
    void onObjectAdded(int objectHandle, int objectFormat);

    void stopTimelapse();
    void setPostviewSize(int nativeImageSize);

    /**
     * Reports a PTP error and closes the session
     */
    void onPtpError(@NotNull String message);
    void resetTransactionId();
    void close();

    void onDeviceBusy(@NotNull CameraCommandSet commandSet, boolean requeue);
}
