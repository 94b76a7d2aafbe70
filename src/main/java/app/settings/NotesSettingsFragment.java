/*
 * Lets the user edit the invoice and estimate notes kept in the settings table. onActivityCreated
 * fills two text fields from the table and snapshots their text into savedState through
 * buildBundle. saveNotes later takes a fresh snapshot and writes to the database only when it
 * differs from savedState. A save runs either from the save button, which then navigates back, or
 * from onBackPressed, which saves without navigating. The saved flag links these two paths.
 */
package app.settings;

import com.tordetia.Invoicecreator.R;
import androidx.appcompat.app.AppCompatActivity;
import utils.AppUtils;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBar;

import app.invoice.ui.InvoiceDatabaseHelper;

import app.invoice.ui2.BackPressListener;

public class NotesSettingsFragment extends Fragment implements BackPressListener, View.OnClickListener {
    /**
     * Snapshot of the field text as loaded from the database; it stays null if the query returns
     * no rows.
     */
    public Bundle savedState;
    /**
     * Reset in onActivityCreated and set by the save button; while true, onBackPressed skips its
     * own save, so a back press after a button save does not write again.
     */
    public boolean saved;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notes_settings, null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        String title = getActivity().getResources().getString(R.string.settings_inv_est_notes);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {

            actionBar.setTitle(title);
        }
    }

    /**
     * Reads the current text straight from the activity's views, so the layout must already be
     * attached; the keys match the columns saveNotes writes.
     */
    public final Bundle buildBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("set_InvoiceNotes", ((EditText) getActivity().findViewById(R.id.edt_InvoiceNotes)).getText().toString());
        bundle.putString("set_EstimateNotes", ((EditText) getActivity().findViewById(R.id.edt_EstimateNotes)).getText().toString());
        return bundle;
    }

    public final void saveNotes(boolean back) {
        Bundle bundle = buildBundle();
        // Nothing changed since the screen was loaded
        if (AppUtils.bundlesEqual(this.savedState, bundle)) {
            if (back) {
                getActivity().onBackPressed();
            }
            return;
        }

        // Trimming happens only after the comparison: field text " a " against a stored "a" counts
        // as a change and is written back as "a".
        String invNotes = bundle.getString("set_InvoiceNotes");
        String estNotes = bundle.getString("set_EstimateNotes");
        if (invNotes == null) {
            invNotes = "";
        } else {
            invNotes = invNotes.trim();
        }
        if (estNotes == null) {
            estNotes = "";
        } else {
            estNotes = estNotes.trim();
        }
        // The UPDATE has no WHERE clause, so every row of settings receives the same two notes.
        InvoiceDatabaseHelper.getInstance(getActivity()).database.execSQL("UPDATE settings SET set_InvoiceNotes=?, set_EstimateNotes=?", new String[]{invNotes, estNotes});
        Toast.makeText(getActivity(), R.string.Saved, Toast.LENGTH_SHORT).show();
        if (back) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public final boolean onBackPressed() {
        AppUtils.hideKeyboard(getActivity());
        // Returns true in every case, whether or not a save ran.
        if (!this.saved) {
            saveNotes(false);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_save_notes_settings) {
            this.saved = true;
            saveNotes(true);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.saved = false;
        EditText invoiceNotesEdit = getActivity().findViewById(R.id.edt_InvoiceNotes);
        EditText estimateNotesEdit = getActivity().findViewById(R.id.edt_EstimateNotes);
        Cursor cur = InvoiceDatabaseHelper.getInstance(getActivity()).database.rawQuery("SELECT set_InvoiceNotes,set_EstimateNotes From settings", null);
        if (cur != null) {
            // Each row overwrites both fields and the snapshot, so with several rows the last one
            // wins; the finally block retakes the snapshot even if reading a column throws.
            while (cur.moveToNext()) {
                try {
                    invoiceNotesEdit.setText(cur.getString(cur.getColumnIndex("set_InvoiceNotes")));
                    estimateNotesEdit.setText(cur.getString(cur.getColumnIndex("set_EstimateNotes")));
                } finally {
                    this.savedState = buildBundle();
                }
            }
            cur.close();
        }
        // The listener is attached only after the fields are filled, so a click always compares
        // against the loaded snapshot.
        getActivity().findViewById(R.id.btn_save_notes_settings).setOnClickListener(this);
    }
}
