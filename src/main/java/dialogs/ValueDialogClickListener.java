package dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

// SKELETON: compiles only; its issue gives it its behaviour.
public class ValueDialogClickListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final int mode;
    public final EditText field;

    public ValueDialogClickListener(Object owner, int mode, EditText field) {
        this.owner = owner;
        this.mode = mode;
        this.field = field;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
