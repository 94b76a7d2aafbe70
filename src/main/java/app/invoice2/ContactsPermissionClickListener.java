package app.invoice2;

import android.view.View;

// SKELETON: compiles only; its issue gives it its behaviour.
public class ContactsPermissionClickListener implements View.OnClickListener {
    public final ClientEditFragment owner;

    public ContactsPermissionClickListener(ClientEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
    }
}
