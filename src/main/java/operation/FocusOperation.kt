package operation

import app.camera.CameraApi
import app.camera.CameraEventListener
import java.nio.ByteBuffer

class FocusOperation(camera: CameraApi) : Operation(camera){
    public override fun process(io: CameraEventListener) {
        io.onEvent(this)
        // Response 0x2019 clears state and is queued again after 200 ms; any other code ends
        // focusing, successful only for 0x2001.
        if (responseCode == 0x2019){
            reset()
            camera.enqueueDelayed(this, 200)
        }else{
            camera.onFocusEnded(responseCode == 0x2001)
        }
    }

    override fun writeRequest(buffer: ByteBuffer) {
        writeHeader(buffer, 0x90C8)
    }
}
