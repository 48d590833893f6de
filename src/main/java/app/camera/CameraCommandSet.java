package app.camera;

import org.jetbrains.annotations.NotNull;

public interface CameraCommandSet {

    void start();
    /**
     * The listener is declared non-null and must not be passed as null.
     */
    void addListener(@NotNull CameraEventListener listener);

}
