/*
 * Confirms leaving the add-invoice screen. It dismisses the dialog, marks the fragment saved, and
 * only then triggers the activity's back press, so the back handling already sees saved as true.
 */
package app.invoice2;

import android.app.Dialog;
import android.view.View;

public final class ExitConfirmListener implements View.OnClickListener {
    public final Dialog dialog;

    public final AddInvoiceFragment fragment;

    public ExitConfirmListener(AddInvoiceFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        this.fragment.saved = true;
        this.fragment.activity.onBackPressed();
    }
}
