package app.invoice2;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public final class ExitConfirmListener implements View.OnClickListener {
    public final Dialog dialog;

    public final AddInvoiceFragment fragment;

    public ExitConfirmListener(AddInvoiceFragment f, Dialog d) {
        this.fragment = f;
        this.dialog = d;
    }

    /**
     * saved is set before the back press, so the fragment's back handling already sees the exit as
     * confirmed.
     */
    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        this.fragment.saved = true;
        AddInvoiceFragment fragment = this.fragment;
        AppCompatActivity hostActivity = fragment.activity;
        hostActivity.onBackPressed();
    }
}
