/*
 * Operation subclass whose response body is a count-prefixed array of 32-bit ints.
 */
package operation;

import app.camera.CameraController;
import app.camera.PacketVisitor;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class IntArrayPacket extends Operation {
    public int[] values;

    public IntArrayPacket(CameraController controller) {
        super(controller);
    }

    @Override
    public void accept(PacketVisitor packetVisitor) {
        packetVisitor.visit(this);
    }

    @Override
    public void parse(ByteBuffer buffer) {
        // Delegates to the base class's response parsing with a fixed code.
        parseResponse(buffer, 0x1004);
    }

    @Override
    public void parseBody(ByteBuffer buffer, int bytes) {
        int size = buffer.getInt();
        // Rejects a negative count or one needing more than the remaining bytes before allocating,
        // e.g. 12 bytes left allow at most 3.
        if(size < 0 || size > buffer.remaining() / 4) {
            throw new BufferUnderflowException();
        }
        int[] incoming = new int[size];
        for(int x=0; x<size; x++) incoming[x] = buffer.getInt();
        // Assigned only after every int is read, so a failed parse leaves the previous values.
        values = incoming;
    }
}
