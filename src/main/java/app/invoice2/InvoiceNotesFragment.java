package app.invoice2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.r_2;
import app.invoice.ui2.BackPressListener;
import compat.ActionBarController;
import compat.HostActivity;
import utils.AppUtils;

/**
 * Edits the invoice notes and stores them under "inv_Notes" in invoiceData of the fragment tagged
 * "add_invoice_tag".
 */
public class InvoiceNotesFragment extends r_2 implements BackPressListener, View.OnClickListener {

    public String notes;

    public HostActivity activity;

    @Override
    public final View D(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_invoice_notes, null);
    }

    @Override
    public final void L() {
        F = true;

        String s = j().getResources().getString(R.string.title_settings);

        ActionBarController controller = j().getActionBarController();

        if (controller != null) controller.setTitle(s);
    }

    /**
     * Both the button and the back press store the notes. Only callSave true, from the save
     * button, also calls P on the tag with 0.
     */
    public final void saveNotes(boolean callSave) {
        EditText t = (EditText) activity.findViewById(R.id.etv_invoice_notes);
        String sNotes = AppUtils.cleanText(t.getText().toString());
        r_2 f = w.k().C("add_invoice_tag");

        if (f != null) {
            AddInvoiceFragment addInvoiceFragment = (AddInvoiceFragment) f;
            addInvoiceFragment.invoiceData.put("inv_Notes", sNotes);
            if (callSave) w.k().P("add_invoice_tag", 0);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_save_invoice_notes:
                saveNotes(true);
                break;

        }

    }

    @Override
    public final boolean onBackPressed2() {
        AppUtils.hideKeyboard(activity);

        // Leaving by the back press still keeps the typed notes.
        saveNotes(false);
        return true;
    }

    @Override
    public final void w() {
        F = true;
        activity = j();
        EditText t = (EditText) activity.findViewById(R.id.etv_invoice_notes);
        t.setText(AppUtils.cleanText(notes));
        Button b = (Button) activity.findViewById(R.id.btn_save_invoice_notes);
        b.setOnClickListener(this);
    }
}
