/*
 * Builds and shows a fresh confirm dialog on every click, with the form's activity as context. The
 * positive button hands the same form to ConfirmActionClickListener, and the negative button goes
 * to DialogCancelOrDismissListener with code 8.
 */
package app.invoice2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.tordetia.Invoicecreator.R;

import app.invoice.ui.DialogCancelOrDismissListener;

/** Delete button of the client form: asks first; Delete runs ConfirmActionClickListener code 0. */
public class ConfirmDialogClickListener implements View.OnClickListener {
    public final ClientEditFragment owner;

    public ConfirmDialogClickListener(ClientEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        new AlertDialog.Builder(owner.activity)
                .setTitle(R.string.delete_client_title)
                .setMessage(R.string.delete_client_message)
                .setPositiveButton(R.string.delete, new ConfirmActionClickListener(0, owner))
                .setNegativeButton(R.string.cancel, new DialogCancelOrDismissListener(8))
                .create().show();
    }
}
