package app.invoice2;

import android.view.View;

// SKELETON: compiles only; its issue gives it its behaviour.
public class ConfirmDialogClickListener implements View.OnClickListener {
    public final ClientEditFragment owner;

    public ConfirmDialogClickListener(ClientEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
    }
}
