/*
 * Edits the invoice notes. The caller sets notes before the view is created, and onActivityCreated
 * copies them into the text box and wires the save button. saveNotes writes the cleaned text into
 * AddInvoiceFragment.invoiceData under "inv_Notes". The save button also pops back to that form,
 * while the back press only stores the text and returns true. activity is assigned in
 * onActivityCreated, which must precede saveNotes.
 */
package app.invoice2;

import com.tordetia.Invoicecreator.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import app.invoice.ui2.BackPressListener;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import utils.AppUtils;

public class InvoiceNotesFragment extends Fragment implements BackPressListener, View.OnClickListener {

    public String notes;

    public AppCompatActivity activity;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invoice_notes, null);
    }

    @Override
    public final void onResume() {
        super.onResume();

        String title = getActivity().getResources().getString(R.string.title_settings);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) actionBar.setTitle(title);
    }

    /**
     * Both the button and the back press store the notes. Only callSave true, from the save
     * button, also pops the back stack back to "add_invoice_tag".
     */
    public final void saveNotes(boolean callSave) {
        EditText notesEdit = activity.findViewById(R.id.etv_invoice_notes);
        String sNotes = AppUtils.clean(notesEdit.getText().toString());
        // When no fragment is tagged "add_invoice_tag", nothing is stored and nothing is popped.
        Fragment fragment = getParentFragment().getChildFragmentManager().findFragmentByTag("add_invoice_tag");

        if (fragment != null) {
            AddInvoiceFragment addInvoiceFragment = (AddInvoiceFragment) fragment;
            addInvoiceFragment.invoiceData.put("inv_Notes", sNotes);
            if (callSave) getParentFragment().getChildFragmentManager().popBackStackImmediate("add_invoice_tag", 0);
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
    public final boolean onBackPressed() {
        AppUtils.hideKeyboard(activity);

        // Saves unconditionally, so clearing the box and pressing back stores an empty
        // "inv_Notes".
        saveNotes(false);
        return true;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (AppCompatActivity) getActivity();
        EditText notesEdit = activity.findViewById(R.id.etv_invoice_notes);
        // The text is passed through AppUtils.clean before it is shown, matching how saveNotes
        // stores it.
        notesEdit.setText(AppUtils.clean(notes));
        Button saveButton = activity.findViewById(R.id.btn_save_invoice_notes);
        saveButton.setOnClickListener(this);
    }
}
