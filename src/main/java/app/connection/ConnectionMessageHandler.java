package app.connection;

import android.os.Handler;
import android.os.Message;

/** Finishes a pending action once told; mode picks the owner's kind. */
public class ConnectionMessageHandler implements Handler.Callback {
    public final int mode;
    public final Object owner;

    public ConnectionMessageHandler(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (mode) {
            case 1: // AddInvoiceFragment: the PDF is written (issue 12)

                break;
            case 2: { // ActivityCompanyLogo: the camera permission is granted (issue 5)
                com.tordetia.Invoicecreator.IntoScrens.ActivityCompanyLogo activity =
                        (com.tordetia.Invoicecreator.IntoScrens.ActivityCompanyLogo) owner;
                if (message.what == 1) {
                    activity.pendingRequest.startChooser(activity, new callbacks.PermissionCallback(activity));
                } else {
                    android.widget.Toast.makeText(activity, "Permission Denied\n" + message.obj, android.widget.Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        return true;
    }
}
