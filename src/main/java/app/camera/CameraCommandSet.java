/*
 * Declares a resettable command set that is processed against a non-null CameraEventListener.
 */
package app.camera;

import org.jetbrains.annotations.NotNull;

public interface CameraCommandSet {

    void reset();
    void process(@NotNull CameraEventListener listener);

}
