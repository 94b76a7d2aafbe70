/*
 * Adds or edits one record in the items table. A null itemId means a new item. onActivityCreated
 * wires the save, cancel and delete listeners, loads the row for itemId, and then snapshots the
 * form into originalData. saveItem reads the form again and skips unchanged data. It then
 * validates name and price and runs an UPDATE or INSERT. The back press saves silently unless
 * discardChanges (set by cancel) or saveRequested (set by save) is true.
 */
package app.invoice2;

import com.tordetia.Invoicecreator.R;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import app.invoice.ui.InvoiceDatabaseHelper;
import app.invoice.ui2.BackPressListener;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import filters.AmountInputFilter;
import utils.AppUtils;

public class ItemEditFragment extends Fragment implements BackPressListener {
	
	public AppCompatActivity activity;
	
	/**
	 * A non-null value loads that row, shows the delete button and makes saveItem UPDATE rather
	 * than INSERT.
	 */
	public String itemId;
	
	/**
	 * Snapshot of the form taken at the end of onActivityCreated(); saveItem compares against it to skip unchanged
	 * saves.
	 */
	public Bundle originalData;
	
	/**
	 * Set by CancelItemClickListener.
	 */
	public boolean discardChanges = false;
	
	/**
	 * Set by the save button so the back press does not save again; onActivityCreated() resets it.
	 */
	public boolean saveRequested;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_item_edit, null);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		
		String title = activity.getResources().getString(R.string.title_add_item);
		if (itemId != null) {
			title = activity.getResources().getString(R.string.title_edit_item);
		}
		
		ActionBar actionBar = activity.getSupportActionBar();
		
		if (actionBar != null) actionBar.setTitle(title);
		
	}
	
	/**
	 * Strings are trimmed and taxable is stored as a boolean. Both the snapshot and saveItem use
	 * this method, so their keys always match for the comparison.
	 */
	public final Bundle readFormData() {
		Bundle data = new Bundle();
		
		EditText nameEdit = activity.findViewById(R.id.etv_item_name);
		String name = nameEdit.getText().toString().trim();
		data.putString("item_Name", name);
		
		EditText priceEdit = activity.findViewById(R.id.etv_item_price);
		String price = priceEdit.getText().toString().trim();
		data.putString("item_Price", price);
		
		Switch taxableSwitch = activity.findViewById(R.id
				.sw_item_taxable);
		
		
		
		boolean isChecked = taxableSwitch.isChecked();
		
		data.putBoolean("item_Taxable", isChecked);
		
		EditText descriptionEdit = activity.findViewById(R.id.etv_item_desc);
		String description = descriptionEdit.getText().toString().trim();
		data.putString("item_Description", description);
		
		return data;
	}
	
	public final void saveItem(boolean showUI) {
		
		Bundle data = readFormData();
		
		// With showUI, an unchanged form still navigates back, just without writing.
		if (AppUtils.bundlesEqual(originalData, data)) {
			//Data has not changed. No need to save.
			if (showUI) {
				activity.onBackPressed();
			}
			
			return;
		}
		
		String name = data.getString("item_Name");
		String price = data.getString("item_Price");

        // Stored as "1" or "0". onActivityCreated() reads the value back as an int, and any nonzero value checks
        // the switch.
        boolean taxableFlag = data.getBoolean("item_Taxable");
        String taxable;
        if (taxableFlag) {
            taxable = "1";
        } else {
            taxable = "0";
        }
        Log.d("InvoiceLog", "Saving Taxable: " + taxableFlag);
			
		String description = data.getString("item_Description");
		
		//Make sure required data is entered
		//Validation
		if (name == null || name.length() == 0) {
			if (showUI) {
				EditText nameEdit = activity.findViewById(R.id.etv_item_name);
				nameEdit.setError(getString(R.string.error_enter_item_name));
			}
			return;
		}
		
		if (price == null || price.length() == 0) {
			if (showUI) {
				EditText priceEdit = activity.findViewById(R.id.etv_item_price);
				priceEdit.setError(getString(R.string.error_enter_item_price));
			}
			return;
		}
		
		//write to database
		InvoiceDatabaseHelper dbHelper = InvoiceDatabaseHelper.getInstance(activity);
		
		// The price is stored as the trimmed text as typed, not as a formatted number.
		if (itemId != null) {
			//Perform update
			String sql = "UPDATE items SET item_Name=?,item_Price=?,item_Taxable=?," +
					"item_Description=? WHERE item_ID=?";
			String[] bindArgs = {name, price, taxable,
					description, itemId};
			dbHelper.database.execSQL(sql, bindArgs);
		} else {
			//Add
			String sql = "INSERT INTO items (item_Name,item_Price,item_Taxable," +
					"item_Description) VALUES (?,?,?,?)";
			String[] bindArgs = {name, price, taxable,
					description};
			dbHelper.database.execSQL(sql, bindArgs);
		}
		
		//Show Toast Success
		Toast.makeText(activity, R.string.text_save_success, Toast.LENGTH_SHORT).show();
		
		if (showUI) {
			activity.onBackPressed();
		}
		
	}
	
	@Override
	public final boolean onBackPressed() {
		
		AppUtils.hideKeyboard(activity);
		
		// Either flag alone suppresses the save.
		if (!discardChanges && !saveRequested) {
			saveItem(false);
		}
		
		return true;
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		activity = (AppCompatActivity) getActivity();
		
		// Cleared each time the view is rebuilt, so an earlier save press does not block later
		// back-press saves.
		saveRequested = false;
		
		Button button = activity.findViewById(R.id.btn_save_item);
		button.setOnClickListener(new SaveItemClickListener(this));
		
		button = activity.findViewById(R.id.btn_cancel_item);
		button.setOnClickListener(new CancelItemClickListener(this));
		
		button = activity.findViewById(R.id.btn_delete_item);
		
		if (itemId != null) {
			button.setVisibility(View.VISIBLE);
			
			//Attach onClick listener
			button.setOnClickListener(new DeleteItemClickListener(this));
		} else {
			button.setVisibility(View.GONE);
		}
		
		EditText nameEdit = activity.findViewById(R.id.etv_item_name);
		EditText priceEdit = activity.findViewById(R.id.etv_item_price);
		
		Switch sw_taxable = activity
				.findViewById(R.id.sw_item_taxable);
		
		EditText descriptionEdit = activity.findViewById(R.id.etv_item_desc);
		
		//Set Input Filters
		priceEdit.setFilters(new InputFilter[]{new AmountInputFilter()});
		
		if (itemId != null) {
			//Next fetch from the database
			String sql = "SELECT * From items WHERE item_ID=?";
			
			String[] selectionArgs = {itemId};
			Cursor cursor = InvoiceDatabaseHelper.getInstance(activity).database.rawQuery(sql, selectionArgs);
			
			if (cursor != null) {
				while (cursor.moveToNext()) {
					try {
						nameEdit.setText(cursor.getString(cursor.getColumnIndex("item_Name")));
						// The stored price is re-shown through formatDecimal of a double, so the
						// displayed text can differ from what was typed earlier.
						priceEdit.setText(AppUtils.formatDecimal(cursor.getDouble(cursor
								.getColumnIndex("item_Price"))));
						// Any nonzero stored value checks the switch.
						boolean taxable = cursor.getInt(cursor.getColumnIndex("item_Taxable")) != 0;
						sw_taxable.setChecked(taxable);
                        Log.d("InvoiceLog", "Boo: " + cursor.getInt(cursor.getColumnIndex
                                ("item_Taxable")));
						
						descriptionEdit.setText(cursor.getString(cursor.getColumnIndex("item_Description")));
					} finally {
						cursor.close();
					}
				}
				cursor.close();
			}
		} else {
			nameEdit.setText("");
			priceEdit.setText("");
			descriptionEdit.setText("");
		}
		
		// Must follow all the setText calls. The snapshot then equals the loaded form, and
		// saveItem skips the save when nothing was edited.
		originalData = readFormData();
		
		
	}
	
}
