package app.camera;

import operation.Operation;

import org.jetbrains.annotations.NotNull;

/**
 * Implement this interface to listen for
 * operation events
 */
public interface CameraEventListener {

    /**
     * Called with an operation that is declared non-null.
     */
    void onEvent(@NotNull Operation op);
}
