package app.connection;

import android.os.Handler;
import android.os.Message;

// SKELETON: compiles only; its issue gives it its behaviour.
public class ConnectionMessageHandler implements Handler.Callback {
    public final int mode;
    public final Object owner;

    public ConnectionMessageHandler(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}
