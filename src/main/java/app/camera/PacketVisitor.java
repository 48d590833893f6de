/*
 * Declares a visitor callback that receives an operation for handling.
 */
package app.camera;

import operation.Operation;

import org.jetbrains.annotations.NotNull;

public interface PacketVisitor {
    void visit(@NotNull Operation operation);
}
