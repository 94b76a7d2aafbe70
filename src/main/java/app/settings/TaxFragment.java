/*
 * Edits one row of the taxes table, chosen by the "tax_ID" argument. onActivityCreated loads that
 * row's name, percentage and on/off status into the form and snapshots it with collectFormData;
 * save takes a fresh snapshot and writes only when it differs and the name is not blank. The saved
 * flag links the two entry points: the save button sets it before saving so a later back press
 * skips saving, and a blank name clears it so the next back press runs save again.
 */
package app.settings;

import com.tordetia.Invoicecreator.R;

import androidx.appcompat.app.AppCompatActivity;
import utils.AppUtils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBar;

import app.invoice.ui.InvoiceDatabaseHelper;

import app.invoice.ui2.BackPressListener;

import filters.AmountInputFilter;

public class TaxFragment extends Fragment
	implements android.view.View.OnClickListener, BackPressListener
{
	/**
	 * Snapshot of the form right after loading, in collectFormData's trimmed form.
	 */
	public Bundle originalState;
	public boolean saved;
	/**
	 * Copied from the arguments and used as the WHERE key of the update.
	 */
	public int taxId;

	public TaxFragment()
	{
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_tax, null);
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		String title;
		title = getActivity().getResources().getString(R.string.title_edit_tax);
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	/**
	 * Trims name and percentage and stores the switch as "true" or "false", so edits that only add
	 * whitespace are not seen as changes.
	 */
	public final Bundle collectFormData()
	{
		Bundle bundle = new Bundle();
		bundle.putString("tax_Name", ((EditText)getActivity().findViewById(R.id.edt_tax_name)).getText().toString().trim());
		bundle.putString("tax_Percentage", ((EditText)getActivity().findViewById(R.id.edt_tax_percentage)).getText().toString().trim());
		bundle.putString("tax_Status", Boolean.toString(((Switch)getActivity().findViewById(R.id.sw_tax_status)).isChecked()));
		return bundle;
	}

	/**
	 * fromButton is true from the save button. It then shows the name error and leaves the screen. From
	 * back it is false, and a blank name means nothing is written.
	 */
	public final void save(boolean fromButton)
	{
		// nothing changed since the form was loaded
		if (AppUtils.bundlesEqual(originalState, collectFormData()))
		{
			if (fromButton)
			{
				getActivity().onBackPressed();
			}
			return;
		}
		final EditText nameEdit = getActivity().findViewById(R.id.edt_tax_name);
		final EditText percentageEdit = getActivity().findViewById(R.id.edt_tax_percentage);
		final Switch statusSwitch = getActivity().findViewById(R.id.sw_tax_status);
		String name = nameEdit.getText().toString().trim();
		if (name.length() == 0)
		{
			if (fromButton)
			{
				// Cleared so the next back press runs save again; the error text stays on the name
				// field.
				saved = false;
				nameEdit.setError(getString(R.string.error_enter_tax_name));
			}
			return;
		}
		String percentage = percentageEdit.getText().toString().trim();
		// A blank percentage is stored as "0".
		if (percentage.length() == 0)
		{
			percentage = "0";
		}
		final String indicator;
		// tax_Status is stored as 0 or 1; loading treats any non-zero value as on.
		if (!statusSwitch.isChecked()) {
			indicator = "0";
		}
		else {
			indicator = "1";
		}
		InvoiceDatabaseHelper.getInstance(getActivity()).database.execSQL("UPDATE taxes SET tax_Name=?,tax_Percentage=?,tax_Status=? WHERE tax_ID=?", new String[]{
			name, percentage, indicator, Integer.toString(taxId)
		});
		Toast.makeText(getActivity(), R.string.Saved, Toast.LENGTH_SHORT).show();
		if (fromButton)
		{
			getActivity().onBackPressed();
		}
	}

	@Override
	public final boolean onBackPressed() {
		AppUtils.hideKeyboard(getActivity());
		if (!saved)
		{
			save(false);
		}
		return true;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		default:
			break;
		case R.id.btn_save_tax_settings:
			saved = true;
			save(true);
			break;
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		saved = false;
		// Bundle.getInt returns 0 when "tax_ID" is missing.
		int taxIdValue = getArguments().getInt("tax_ID");
		taxId = taxIdValue;

		EditText nameEdit = getActivity().findViewById(R.id.edt_tax_name);
		EditText percentageEdit = getActivity().findViewById(R.id.edt_tax_percentage);

		percentageEdit.setFilters(new InputFilter[] { new AmountInputFilter() });
		SQLiteDatabase database = InvoiceDatabaseHelper.getInstance(getActivity()).database;
		String[] values = new String[1];
		values[0] = Integer.toString(taxIdValue);
		Cursor cursor = database.rawQuery("SELECT * From taxes WHERE tax_ID=?", values);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				try {

					String taxName = cursor.getString(cursor.getColumnIndex("tax_Name"));
					// Formatted with AppUtils.formatAmount before display, and the snapshot is
					// taken afterwards, so later edits are compared with the formatted text, not
					// the raw column value.
					double taxPercentage = cursor.getFloat(cursor.getColumnIndex("tax_Percentage"));
					boolean taxStatus = cursor.getInt(cursor.getColumnIndex("tax_Status")) != 0;

					nameEdit.setText(taxName);
					percentageEdit.setText(AppUtils.formatAmount(taxPercentage));

					Switch statusSwitch = getActivity().findViewById(R.id.sw_tax_status);
					statusSwitch.setChecked(taxStatus);

				} finally {
					// In finally so originalState is set even if reading a column throws.
					originalState = collectFormData();
					cursor.close();
				}
			}
		}

		Button saveButton = getActivity().findViewById(R.id.btn_save_tax_settings);
		saveButton.setOnClickListener(this);
	}
}
