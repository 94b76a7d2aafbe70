/*
 * Dialog button handler whose mode picks the action: 0 cancels the dialog, which also fires any
 * cancel listener, and any other value only dismisses it.
 */
package app.invoice.ui;

import android.content.DialogInterface;

public final class DialogCancelOrDismissListener implements DialogInterface.OnClickListener {
    public final int mode;

    public DialogCancelOrDismissListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                dialog.cancel();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
