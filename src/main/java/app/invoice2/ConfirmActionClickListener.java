package app.invoice2;

import android.content.DialogInterface;

// SKELETON: compiles only; its issue gives it its behaviour.
public class ConfirmActionClickListener implements DialogInterface.OnClickListener {
    public final int code;
    public final Object owner;

    public ConfirmActionClickListener(int code, Object owner) {
        this.code = code;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
