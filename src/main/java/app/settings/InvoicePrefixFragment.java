/*
 * Edits the invoice and estimate number prefixes stored in the settings table. onActivityCreated
 * caches the activity, fills both fields from settings and snapshots them with collectFormData
 * into originalState; save takes a fresh snapshot and writes only when it differs. Saving is
 * reached two ways: the save button sets saved and leaves the screen afterwards, while a back
 * press saves in place unless saved is already set. onResume, collectFormData and save all use the
 * activity field, so onActivityCreated must have run first.
 */
package app.settings;

import com.tordetia.Invoicecreator.R;

import utils.AppUtils;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.invoice.ui.InvoiceDatabaseHelper;

import app.invoice.ui2.BackPressListener;

public class InvoicePrefixFragment extends Fragment
    implements BackPressListener, android.view.View.OnClickListener
{

    /**
     * Set in onActivityCreated; null before that.
     */
    public AppCompatActivity activity;
    /**
     * Set by the save button so that a later back press skips a second save.
     */
    public boolean saved;
    /**
     * Snapshot of the fields as loaded; stays null when settings has no rows.
     */
    public Bundle originalState;

    public InvoicePrefixFragment()
    {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invoice_prefix, null);
    }

    @Override
    public final void onResume() {
        super.onResume();
		String title;
        title = activity.getResources().getString(R.string.title_invoice_prefix);
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
    }

    /**
     * Reads the fields untrimmed, so adding only a trailing space still counts as a change against
     * originalState.
     */
    public final Bundle collectFormData()
    {
        final Bundle bundle = new Bundle();
        final EditText invPrefix = activity.findViewById(R.id.edt_inv_prefix);
        EditText estPrefix = activity.findViewById(R.id.edt_est_prefix);
        bundle.putString("set_InvPrefix", invPrefix.getText().toString());
        bundle.putString("set_EstPrefix", estPrefix.getText().toString());
        return bundle;
    }

    /**
     * back is true only from the save button; it then leaves the screen both after writing and
     * when nothing changed.
     */
    public final void save(boolean back)
    {
        Bundle bundle = collectFormData();
        // nothing changed since the form was loaded
        if (AppUtils.bundlesEqual(originalState, bundle))
        {
            if (back)
            {
                activity.onBackPressed();
            }
            return;
        }
		String invPrefix = bundle.getString("set_InvPrefix");
		String estPrefix = bundle.getString("set_EstPrefix");
		// The defaults apply only to a missing value; collectFormData always supplies both keys,
		// so normally the trimmed text is used, e.g. " INV-" is stored as "INV-".
		if (invPrefix == null) {
			invPrefix = "INV";
		} else {
			invPrefix = invPrefix.trim();
		}
		if (estPrefix == null) {
			estPrefix = "EST";
		} else {
			estPrefix = estPrefix.trim();
		}
        // No WHERE clause, so every settings row receives the same prefixes.
        InvoiceDatabaseHelper.getInstance(getActivity()).database.execSQL("UPDATE settings SET set_InvPrefix=?, set_EstPrefix=?", new String[]{
            invPrefix, estPrefix
        });
        Toast.makeText(activity, R.string.Saved, Toast.LENGTH_SHORT).show();
        if (back)
        {
            activity.onBackPressed();
        }
    }

    @Override
    public final boolean onBackPressed() {
        AppUtils.hideKeyboard(getActivity());
        // Saves without leaving; after the button path saved is already true and this is skipped.
        if (!saved)
        {
            save(false);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
        default:
            break;

        case R.id.btn_save_prefix_settings:
            // Set before save so that a back press after the button does not save again.
            saved = true;
            save(true);
            break;
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        activity = (AppCompatActivity) getActivity();
        saved = false;
        EditText invPrefix = activity.findViewById(R.id.edt_inv_prefix);
        EditText estPrefix = activity.findViewById(R.id.edt_est_prefix);
        Cursor cursor = InvoiceDatabaseHelper.getInstance(activity).database.rawQuery("SELECT set_InvPrefix,set_EstPrefix From settings", null);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                try {
                    String setInvPrefix = cursor.getString(cursor.getColumnIndex("set_InvPrefix"));
                    String setEstPrefix = cursor.getString(cursor.getColumnIndex("set_EstPrefix"));
                    invPrefix.setText(setInvPrefix);
                    estPrefix.setText(setEstPrefix);
                } finally {
                    // In finally so the snapshot is taken even if reading a column throws; with
                    // several rows it reflects the last one loaded.
                    originalState = collectFormData();
                }
            }
            cursor.close();
        }
        Button saveButton = activity.findViewById(R.id.btn_save_prefix_settings);
        saveButton.setOnClickListener(this);
    }
}
