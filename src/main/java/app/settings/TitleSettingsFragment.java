/*
 * Lets the user edit the invoice and estimate title prefixes kept in the settings table.
 * onActivityCreated caches the activity, fills two text fields from the table and snapshots their
 * text into savedState through buildBundle. saveTitles takes a fresh snapshot and writes to the
 * database only when it differs from savedState. A save runs from the save button, which then
 * navigates back, or from onBackPressed, which saves in place. The saved flag stops a back press
 * after a button save from writing again.
 */
package app.settings;

import com.tordetia.Invoicecreator.R;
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
import androidx.appcompat.app.AppCompatActivity;

import app.invoice.ui.InvoiceDatabaseHelper;

import app.invoice.ui2.BackPressListener;

public class TitleSettingsFragment extends Fragment implements BackPressListener, View.OnClickListener {
    /**
     * Cached in onActivityCreated; onResume, buildBundle and saveTitles use it, so that callback
     * must run first.
     */
    public AppCompatActivity activity;
    /**
     * Text of both fields as loaded; it stays null if the settings query returns no rows.
     */
    public Bundle savedState;
    /**
     * Cleared on each onActivityCreated and set only by the save button.
     */
    public boolean saved;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_title_settings, null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        String title = this.activity.getResources().getString(R.string.settings_inv_est_title);
        ActionBar actionBar = this.activity.getSupportActionBar();

        if (actionBar != null) {

            actionBar.setTitle(title);
        }
    }

    public final Bundle buildBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("set_InvTitle", ((EditText) this.activity.findViewById(R.id.edt_InvTitle)).getText().toString());
        bundle.putString("set_EstTitle", ((EditText) this.activity.findViewById(R.id.edt_EstTitle)).getText().toString());
        return bundle;
    }

    /**
     * Values are compared untrimmed, so padding alone counts as a change and the trimmed text is
     * then stored.
     */
    public final void saveTitles(boolean back) {
        Bundle bundle = buildBundle();
        // Nothing changed since the screen was loaded
        if (AppUtils.bundlesEqual(this.savedState, bundle)) {
            if (back) {
                this.activity.onBackPressed();
            }
            return;
        }

        String invTitle = bundle.getString("set_InvTitle");
        String estTitle = bundle.getString("set_EstTitle");
        // Only a null value falls back to INV or EST; any other text, even an empty one, is
        // trimmed and stored as it is.
        if (invTitle == null) {
            invTitle = "INV";
        } else {
            invTitle = invTitle.trim();
        }
        if (estTitle == null) {
            estTitle = "EST";
        } else {
            estTitle = estTitle.trim();
        }
        // The UPDATE has no WHERE clause, so every settings row receives the same titles.
        InvoiceDatabaseHelper.getInstance(getActivity()).database.execSQL("UPDATE settings SET set_InvTitle=?, set_EstTitle=?", new String[]{invTitle, estTitle});
        Toast.makeText(this.activity, R.string.Saved, Toast.LENGTH_SHORT).show();
        if (back) {
            this.activity.onBackPressed();
        }
    }

    @Override
    public final boolean onBackPressed() {
        AppUtils.hideKeyboard(getActivity());
        if (!this.saved) {
            saveTitles(false);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_save_title_settings) {
            this.saved = true;
            saveTitles(true);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = (AppCompatActivity) getActivity();
        this.saved = false;
        EditText invoiceTitleEdit = this.activity.findViewById(R.id.edt_InvTitle);
        EditText estimateTitleEdit = this.activity.findViewById(R.id.edt_EstTitle);
        Cursor cur = InvoiceDatabaseHelper.getInstance(this.activity).database.rawQuery("SELECT set_InvTitle,set_EstTitle From settings", null);
        if (cur != null) {
            // Each row overwrites both fields and the snapshot, so with several rows the last one
            // wins; the finally block retakes the snapshot even if reading a column throws.
            while (cur.moveToNext()) {
                try {
                    invoiceTitleEdit.setText(cur.getString(cur.getColumnIndex("set_InvTitle")));
                    estimateTitleEdit.setText(cur.getString(cur.getColumnIndex("set_EstTitle")));
                } finally {
                    this.savedState = buildBundle();
                }
            }
            cur.close();
        }
        this.activity.findViewById(R.id.btn_save_title_settings).setOnClickListener(this);
    }
}
