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

/**
 * Adds a row to the items table or edits one. A null itemId means a new row.
 */
public class ItemEditFragment extends Fragment implements BackPressListener {
	
	public AppCompatActivity activity;
	
	public String itemId;
	
	/**
	 * Snapshot of the form taken at the end of onActivityCreated(); saveItem compares against it to skip unchanged
	 * saves.
	 */
	public Bundle originalData;
	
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
		
		String s = activity.getResources().getString(R.string.title_add_item);
		if (itemId != null) {
			s = activity.getResources().getString(R.string.title_edit_item);
		}
		
		ActionBar controller = ((AppCompatActivity) activity).getSupportActionBar();
		
		if (controller != null) controller.setTitle(s);
		
	}
	
	/**
	 * Text values are trimmed. Taxable is kept as a boolean, so toggling the switch alone counts
	 * as a change.
	 */
	public final Bundle readFormData() {
		Bundle b = new Bundle();
		
		EditText et1 = (EditText) activity.findViewById(R.id.etv_item_name);
		String name = et1.getText().toString().trim();
		b.putString("item_Name", name);
		
		EditText et2 = (EditText) activity.findViewById(R.id.etv_item_price);
		String price = et2.getText().toString().trim();
		b.putString("item_Price", price);
		
		Switch s = (Switch) activity.findViewById(R.id
				.sw_item_taxable);
		
		
		
		boolean isChecked = s.isChecked();
		
		b.putBoolean("item_Taxable", isChecked);
		
		EditText et4 = (EditText) activity.findViewById(R.id.etv_item_desc);
		String description = et4.getText().toString().trim();
		b.putString("item_Description", description);
		
		return b;
	}
	
	public final void saveItem(boolean showUI) {
		
		Bundle b = readFormData();
		
		// An unchanged form writes nothing; with showUI it still leaves the screen.
		if (AppUtils.bundlesEqual(originalData, b)) {
			//Data has not changed. No need to save.
			if (showUI) {
				activity.onBackPressed();
			}
			
			return;
		}
		
		String name = b.getString("item_Name");
		String price = b.getString("item_Price");

        // Stored as "1" or "0". onActivityCreated() reads the value back as an int, and any nonzero value checks
        // the switch.
        boolean taxableFlag = b.getBoolean("item_Taxable");
        String taxable;
        if (taxableFlag) {
            taxable = "1";
        } else {
            taxable = "0";
        }
        Log.d("InvoiceLog", "Saving Taxable: " + taxableFlag);
			
		String description = b.getString("item_Description");
		
		//Make sure required data is entered
		//Validation
		if (name == null || name.length() == 0) {
			if (showUI) {
				EditText et1 = (EditText) activity.findViewById(R.id.etv_item_name);
				et1.setError(getString(R.string.error_enter_item_name));
			}
			return;
		}
		
		if (price == null || price.length() == 0) {
			if (showUI) {
				EditText et2 = (EditText) activity.findViewById(R.id.etv_item_price);
				et2.setError(getString(R.string.error_enter_item_price));
			}
			return;
		}
		
		//write to database
		InvoiceDatabaseHelper dbHelper = InvoiceDatabaseHelper.getInstance(activity);
		
		// itemId decides whether the row is updated or inserted.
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
		Toast t = Toast.makeText(activity, R.string.text_save_success, Toast.LENGTH_SHORT);
		t.show();
		
		if (showUI) {
			activity.onBackPressed();
		}
		
	}
	
	@Override
	public final boolean onBackPressed() {
		
		AppUtils.hideKeyboard(activity);
		
		// A back press autosaves unless cancel or save has already handled the form.
		if (!discardChanges && !saveRequested) {
			saveItem(false);
		}
		
		return true;
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		activity = (AppCompatActivity) getActivity();
		
		saveRequested = false;
		
		Button b = (Button) activity.findViewById(R.id.btn_save_item);
		b.setOnClickListener(new SaveItemClickListener(this));
		
		b = (Button) activity.findViewById(R.id.btn_cancel_item);
		b.setOnClickListener(new CancelItemClickListener(this));
		
		b = (Button) activity.findViewById(R.id.btn_delete_item);
		
		if (itemId != null) {
			b.setVisibility(View.VISIBLE);
			
			//Attach onClick listener
			b.setOnClickListener(new DeleteItemClickListener(this));
		} else {
			b.setVisibility(View.GONE);
		}
		
		EditText et1 = (EditText) activity.findViewById(R.id.etv_item_name);
		EditText et2 = (EditText) activity.findViewById(R.id.etv_item_price);
		
		Switch sw_taxable = (Switch) activity
				.findViewById(R.id.sw_item_taxable);
		
		EditText et4 = (EditText) activity.findViewById(R.id.etv_item_desc);
		
		//Set Input Filters
		et2.setFilters(new InputFilter[]{new AmountInputFilter()});
		
		if (itemId != null) {
			//Next fetch from the database
			String sql = "SELECT * From items WHERE item_ID=?";
			
			String[] mArgs = {itemId};
			Cursor cursor = InvoiceDatabaseHelper.getInstance(activity).database.rawQuery(sql, mArgs);
			
			if (cursor != null) {
				while (cursor.moveToNext()) {
					try {
						et1.setText(cursor.getString(cursor.getColumnIndex("item_Name")));
						// The price is shown as formatDecimal of the stored number, not as the
						// stored text.
						et2.setText(AppUtils.formatDecimal(cursor.getDouble(cursor
								.getColumnIndex("item_Price"))));
						boolean boo = cursor.getInt(cursor.getColumnIndex("item_Taxable")) != 0;
						sw_taxable.setChecked(boo);
                        Log.d("InvoiceLog", "Boo: " + cursor.getInt(cursor.getColumnIndex
                                ("item_Taxable")));
						
						et4.setText(cursor.getString(cursor.getColumnIndex("item_Description")));
					} finally {
						cursor.close();
					}
				}
				cursor.close();
			}
		} else {
			et1.setText("");
			et2.setText("");
			et4.setText("");
		}
		
		// Taken after the fields are filled, so only changes the user makes count. An earlier
		// snapshot would make every existing item look changed.
		originalData = readFormData();
		
		
	}
	
}
