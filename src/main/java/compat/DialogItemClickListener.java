package compat;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

// SKELETON: compiles only; its issue gives it its behaviour.
public class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final Object owner;
    public final int mode;
    public final Dialog dialog;

    public DialogItemClickListener(Object owner, int mode, Dialog dialog) {
        this.owner = owner;
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
