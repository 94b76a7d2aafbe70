/*
 * Turns the permission library's grant and deny callbacks into a Message for a
 * PendingActionHandler. handleMessage is called directly rather than sent through a queue, so the
 * handler runs synchronously on the callback's thread.
 */
package app.cache;

import android.os.Message;

import app.connection.PendingActionHandler;

import com.gun0912.tedpermission.PermissionListener;

import java.util.List;

/**
 * Passes a TedPermission answer on to its handler: what 1 when granted, what 0 with the denied
 * permissions as obj.
 */
public class PermissionListenerAdapter implements PermissionListener {
    public final PendingActionHandler handler;

    public PermissionListenerAdapter(PendingActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onPermissionGranted() {
        Message message = Message.obtain();
        message.what = 1;
        handler.handleMessage(message);
    }

    @Override
    public void onPermissionDenied(List<String> deniedPermissions) {
        Message message = Message.obtain();
        message.what = 0;
        // obj carries the library's list as given, so the handler can read which permissions were
        // refused.
        message.obj = deniedPermissions;
        handler.handleMessage(message);
    }
}
