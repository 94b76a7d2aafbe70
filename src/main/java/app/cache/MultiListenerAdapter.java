package app.cache;

import app.connection.ConnectionMessageHandler;

import com.gun0912.tedpermission.PermissionListener;

import java.util.List;

// SKELETON: compiles only; its issue gives it its behaviour.
public class MultiListenerAdapter implements PermissionListener {
    public final ConnectionMessageHandler handler;

    public MultiListenerAdapter(ConnectionMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onPermissionGranted() {
    }

    @Override
    public void onPermissionDenied(List<String> deniedPermissions) {
    }
}
