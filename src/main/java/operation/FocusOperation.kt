package operation

import app.camera.CameraController
import app.camera.PacketVisitor
import java.nio.ByteBuffer

class FocusOperation(camera: CameraController) : Operation(camera){
    public override fun run(io: PacketVisitor) {
        io.visit(this)
        // Response 0x2019 clears state and resends via sendPacket; any other code ends focusing,
        // successful only for 0x2001.
        if (responseCode == 0x2019){
            reset()
            camera.sendPacket(this, 0xC8)
        }else{
            camera.onFocusEnded(responseCode == 0x2001)
        }
    }

    override fun encodeRequest(buffer: ByteBuffer) {
        writeRequest(buffer, 0x90C8)
    }
}
