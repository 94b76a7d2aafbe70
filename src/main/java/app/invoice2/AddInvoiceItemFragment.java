/*
 * Runs the form for adding or editing one invoice line item. onActivityCreated fills the fields
 * from rowData, or from defaults when rowData is null, and wires the discount-type spinner, text
 * watchers and buttons. calculateTotal reads price, quantity, discount and discount type straight
 * from the views, so its result always reflects what is currently typed. saveInvoiceItem turns the
 * form into a HashMap of strings and appends it to, or replaces it in, AddInvoiceFragment's items
 * list at rowIndex. It can also insert the item into the items table, then returns to
 * "add_invoice_tag". rowData, rowIndex, isEditing and saveToItems are read here but never assigned
 * in this class.
 */
package app.invoice2;

import app.invoice.ui.DialogCancelOrDismissListener;

import com.tordetia.Invoicecreator.R;
import android.os.Bundle;
import android.content.ContentValues;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.invoice.ui.InvoiceDatabaseHelper;
import app.invoice.ui2.BackPressListener;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import watchers.FieldTextWatcher;
import utils.AppUtils;
import logging.Logger;
import filters.AmountInputFilter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

public class AddInvoiceItemFragment extends Fragment implements BackPressListener, AdapterView.OnItemSelectedListener,
		View.OnClickListener {
	
	/**
	 * Assigned in onActivityCreated, and by saveInvoiceItem when still null. Every view lookup
	 * goes through it.
	 */
	public AppCompatActivity activity;
	
	/**
	 * Holds an existing row's values under "inv_..." keys. When it is non-null, "inv_Taxable" must
	 * be present, because equals is called on it.
	 */
	public HashMap rowData;
	
	/**
	 * Position in AddInvoiceFragment.items to replace; -1 appends instead. It is saved as the
	 * "row_index" string and parsed back before use.
	 */
	public int rowIndex;
	
	/**
	 * Chooses the edit or add title and whether the delete button is shown.
	 */
	public boolean isEditing;

    /**
     * Shows the save-to-items row. A save inserts into the items table only when this flag is set
     * and the switch is also checked.
     */
    public boolean saveToItems;

    /**
     * Once set by the cancel button, onBackPressed returns true without saving.
     */
    public boolean cancelled = false;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_add_invoice_item, null);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		
		
		String title;
		
		if (isEditing) {
			title = activity.getResources().getString(R.string.title_edit_item);
		} else {
			title = activity.getResources().getString(R.string.title_add_item);
		}
		
		ActionBar actionBar = activity.getSupportActionBar();
		
		if (actionBar != null) actionBar.setTitle(title);
	}
	
	/**
	 * Each call re-reads the four views. Empty price counts as 0, empty quantity as 1 and empty
	 * discount as 0. Text that BigDecimal cannot parse throws NumberFormatException. Example:
	 * price 19.99, quantity 3 and 10 percent give 59.97 − 5.997 = 53.973, returned as 53.97. A
	 * fixed discount of 5 gives 54.97.
	 */
	public final BigDecimal calculateTotal() {
		
		Spinner discountType = activity.findViewById(R.id.discount_type);
		
		EditText priceEdit = activity.findViewById(R.id.invoice_item_price);
		
		EditText quantityEdit = activity.findViewById(R.id.invoice_item_quantity);
		
		EditText discountEdit = activity.findViewById(R.id.invoice_item_discount);
		
		//Convert to BigDecimal
		String sPrice = AppUtils.clean(priceEdit.getText().toString());
		String sQuantity = AppUtils.clean(quantityEdit.getText().toString());
		String sDiscount = AppUtils.clean(discountEdit.getText().toString());
		
		if (sPrice.length() == 0) {
			sPrice = "0";
		}
		if (sQuantity.length() == 0) {
			sQuantity = "1";
		}
		if (sDiscount.length() == 0) {
			sDiscount = "0";
		}
		
		BigDecimal dPrice = new BigDecimal(sPrice);
		BigDecimal dQuantity = new BigDecimal(sQuantity);
		BigDecimal dDiscount = new BigDecimal(sDiscount);
		
		// Both factors are at scale 5, so the product has scale 10. The setScale on the next step
		// brings it back to 5.
		dPrice = dPrice.setScale(5, BigDecimal.ROUND_HALF_EVEN);
		dQuantity = dQuantity.setScale(5, BigDecimal.ROUND_HALF_EVEN);
		
		BigDecimal dTotalWithoutDiscount = dPrice.multiply(dQuantity);
		
		dTotalWithoutDiscount = dTotalWithoutDiscount.setScale(5, BigDecimal.ROUND_HALF_EVEN);
		//Convert dDiscount to an actual amount
		if (discountType.getSelectedItemPosition() == 0) {
			
			//Percentage
			BigDecimal hundred = new BigDecimal("100.0");
			
			// Turns the percentage into a fraction at scale 5, so 12.5 becomes 0.12500.
			dDiscount = dDiscount.divide(hundred, 5, BigDecimal.ROUND_HALF_EVEN);
			dDiscount = dTotalWithoutDiscount.multiply(dDiscount);
		}
		
		BigDecimal dGrandTotal = new BigDecimal(0);
		dGrandTotal = dGrandTotal.setScale(5, BigDecimal.ROUND_HALF_EVEN);
		
		dGrandTotal = dTotalWithoutDiscount.subtract(dDiscount);
		// Rounding to cents happens only here, and it is half-even: 53.975 becomes 53.98 and
		// 53.965 becomes 53.96.
		dGrandTotal = dGrandTotal.setScale(2, BigDecimal.ROUND_HALF_EVEN);
		
		return dGrandTotal;
	}
	/**
	 * The save button passes true, which marks an empty name on the field. The back press passes
	 * false, which pops "add_invoice_item_tag" off the back stack instead.
	 */
	public final void saveInvoiceItem(boolean showToast) {
		// Covers a call made before onActivityCreated has assigned the field.
		if (activity == null) activity = (AppCompatActivity) getActivity();
        EditText etv_invoice_item_name = activity.findViewById(R.id.invoice_item_name);
        CheckBox chk_taxable = getActivity().findViewById(R.id.chk_taxable);
        EditText etv_invoice_item_desc = activity.findViewById(R.id.invoice_item_desc);
        Switch sw_save_to_items = getActivity().findViewById(R.id.sw_save_to_items);

        String invoiceItemName = AppUtils.clean(etv_invoice_item_name.getText().toString());

        EditText priceEdit = activity.findViewById(R.id.invoice_item_price);
        String invoiceItemPrice = AppUtils.clean(priceEdit.getText().toString());

        EditText quantityEdit = activity.findViewById(R.id.invoice_item_quantity);
        String invoiceItemQuantity = AppUtils.clean(quantityEdit.getText().toString());

        EditText discountEdit = activity.findViewById(R.id.invoice_item_discount);
        String invoiceItemDiscount = AppUtils.clean(discountEdit.getText().toString());

        Spinner discountType = activity.findViewById(R.id.discount_type);
        // Stored code "2" means percent (spinner 0) and "1" means fixed amount; onActivityCreated() maps them back
        // the same way.
        String invoiceItemDiscountType = "1";
        if (discountType.getSelectedItemPosition() == 0) {
            invoiceItemDiscountType = "2";
        }


        String invoiceItemDesc = AppUtils.clean(etv_invoice_item_desc.getText().toString());

        //Perform validation
        if (invoiceItemPrice.length() == 0) invoiceItemPrice = "0";

        // These defaults match calculateTotal, so the stored strings are the same values the total
        // was computed from.
        if (invoiceItemQuantity.length() == 0) invoiceItemQuantity = "1";

        if (invoiceItemDiscount.length() == 0) invoiceItemDiscount = "0";

        // The total passes through double only for formatting; for example, 53.97 is stored as
        // "53.97".
        Double grandTotal = calculateTotal().doubleValue();

        // "#.##" drops trailing zeros, so 25.50 is stored as "25.5" and 25.00 as "25", with a dot
        // whatever the device locale.
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        String invoiceItemTotal = df.format(grandTotal);

        // Stored as "1" or "0". onActivityCreated checks the box only for exactly "1".
        String taxable = "1";

        if (!chk_taxable.isChecked()) taxable = "0";

        // In either branch, nothing reaches the items table or the form's list.
        if (invoiceItemName.length() == 0) {
            if (showToast) {
                etv_invoice_item_name.setError(getString(R.string.error_enter_item_name));
            } else {
                getParentFragment().getChildFragmentManager().popBackStackImmediate("add_invoice_item_tag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            return;
        }

        // A new row keeps empty ids. An edited row carries its ids over from rowData, so the
        // replacement keeps them.
        String itemID = "";
        String uniqueID = "";

        if (rowData != null) {

            if (rowData.get("inv_ItemID") != null) {
                itemID = (String) rowData.get("inv_ItemID");
            }

            if (rowData.get("inv_UniqueID") != null) {
                uniqueID = (String) rowData.get("inv_UniqueID");
            }

        }

        // Each save with the switch on inserts a new items row, and its id replaces any id carried
        // over from rowData. SQLiteDatabase.insert returns -1 on failure, which would be stored as
        // "-1".
        if (saveToItems && sw_save_to_items.isChecked()) {
            //Save to items
            InvoiceDatabaseHelper dbHelper = InvoiceDatabaseHelper.getInstance(getActivity());

            ContentValues cv = new ContentValues();
            cv.put("item_Name", invoiceItemName);
            cv.put("item_Price", invoiceItemPrice);
            cv.put("item_Taxable", taxable);
            cv.put("item_Description", invoiceItemDesc);

            long tempItemID = dbHelper.database.insert("items", null, cv);

            itemID = Long.toString(tempItemID);
        }

        // Every value is a string, under the same keys that onActivityCreated reads back when the
        // row is edited again.
        HashMap invoiceItem = new HashMap();
        invoiceItem.put("inv_UniqueID", uniqueID);
        invoiceItem.put("inv_ItemID", itemID);
        invoiceItem.put("inv_ItemName", invoiceItemName);
        invoiceItem.put("inv_ItemPrice", invoiceItemPrice);
        invoiceItem.put("inv_ItemQuantity", invoiceItemQuantity);
        invoiceItem.put("inv_ItemDiscountType", invoiceItemDiscountType);
        invoiceItem.put("inv_ItemDiscount", invoiceItemDiscount);
        invoiceItem.put("inv_Taxable", taxable);
        invoiceItem.put("inv_ItemDesc", invoiceItemDesc);
        invoiceItem.put("inv_ItemTotal", invoiceItemTotal);
        invoiceItem.put("row_index", Integer.toString(rowIndex));


        // If no fragment is tagged "add_invoice_tag" in the parent's child manager, the built map
        // is dropped and no pop happens.
        Fragment fragment = getParentFragment().getChildFragmentManager().findFragmentByTag("add_invoice_tag");

        if (fragment != null) {
            AddInvoiceFragment form = (AddInvoiceFragment) fragment;
            String rowIndexString = (String) invoiceItem.get("row_index");
            Logger.log("InvoiceLog", "rowIndexString: " + rowIndexString);

            // This local shadows the field but holds the same value, round-tripped through
            // "row_index".
            int rowIndex = Integer.parseInt(rowIndexString);

            // Any index other than -1 must be a valid position in form.items, or set throws
            // IndexOutOfBoundsException.
            if (rowIndex == -1) {
                //Add
                form.items.add(invoiceItem);
            } else {
                //Replace
                form.items.set(rowIndex, invoiceItem);
            }

            // Flag 0 pops down to "add_invoice_tag" while leaving it on the stack, so the form
            // shows again.
            getParentFragment().getChildFragmentManager().popBackStackImmediate("add_invoice_tag", 0);
        }

    }
	
	/**
	 * Returns true when cancelled, without saving. Otherwise it attempts a save and returns false.
	 */
	@Override
	public final boolean onBackPressed() {
		
		AppUtils.hideKeyboard(activity);
        if (cancelled) return true;
		saveInvoiceItem(false);
		
		return false;
	}
	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.btn_save_invoice) {
			saveInvoiceItem(true);
		}
		
		if (v.getId() == R.id.btn_delete) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(getString(R.string.text_are_you_sure));
			builder.setMessage(getString(R.string.text_cannot_undo));
			// Deletion runs only from the positive button, through ConfirmActionClickListener with
			// code 2 and this fragment.
			builder.setPositiveButton(getString(R.string.delete), new ConfirmActionClickListener(2, this));
			
			builder.setNegativeButton(getString(R.string.action_no), new DialogCancelOrDismissListener(3));
			builder.create().show();
			
		}
		
		//Cancel Button
		if (v.getId() == R.id.btn_cancel_invoice) {
            // Set before the back press so a later call to onBackPressed skips the save.
            cancelled = true;
			activity.onBackPressed();
		}
	}
	
	/**
	 * Fires when the discount type changes, and refreshes the total label from calculateTotal.
	 */
	@Override
	public final void onItemSelected(AdapterView parent, View v, int position, long id) {
		
		TextView totalView = activity.findViewById(R.id.invoice_item_total);
		BigDecimal dGrandTotal = calculateTotal();
		
		//set the label
		totalView.setText(AppUtils.formatAmount(dGrandTotal.doubleValue()));
		
	}
	
	@Override
	public final void onNothingSelected(AdapterView adapter) {
		
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// onActivityCreated runs before onResume, so activity is set by the time onResume builds
		// the title.
		activity = (AppCompatActivity) getActivity();
		
		Spinner discountType = activity.findViewById(R.id.discount_type);
		ArrayAdapter discountAdapter = new ArrayAdapter(activity, R.layout.invoice_spinner_item,
				R.id.textView1);
		discountAdapter.setDropDownViewResource(R.layout.invoice_spinner_item);
		discountAdapter.add(getString(R.string.text_discount_label_percent));
		// The order of the two adds fixes position 0 as percent and 1 as amount. calculateTotal,
		// saveInvoiceItem and the setSelection calls below depend on it.
		discountAdapter.add("Discount (" + AppUtils.currencySymbol + ")");
		discountAdapter.notifyDataSetChanged();
		discountType.setAdapter(discountAdapter);
		discountType.setOnItemSelectedListener(this);
		
		//Get EditText
		EditText etv_invoice_item_name = activity.findViewById(R.id.invoice_item_name);
		
		
		EditText priceEdit = activity.findViewById(R.id.invoice_item_price);
		
		EditText quantityEdit = activity.findViewById(R.id.invoice_item_quantity);
		
		EditText discountEdit = activity.findViewById(R.id.invoice_item_discount);
		
		EditText etv_invoice_item_desc = activity.findViewById(R.id.invoice_item_desc);
		
		//Depending on if this is edit or add. Load data from hashmap
		String invoiceItemName = "";
		String invoiceItemPrice = "";
		String invoiceItemQuantity = "1";
		String invoiceItemDiscount = "";
		String invoiceItemDesc = "";
		
		// If "inv_ItemDiscountType" is missing, the spinner stays at its first entry, percent.
		if (rowData != null) {
			invoiceItemName = (String) rowData.get("inv_ItemName");
			invoiceItemPrice = (String) rowData.get("inv_ItemPrice");
			invoiceItemQuantity = (String) rowData.get("inv_ItemQuantity");
			invoiceItemDiscount = (String) rowData.get("inv_ItemDiscount");
			invoiceItemDesc = (String) rowData.get("inv_ItemDesc");
			String invoiceItemTaxString = (String) rowData.get("inv_Taxable");
			CheckBox chk_taxable = activity.findViewById(R.id.chk_taxable);
			
			if (invoiceItemTaxString.equals("1")) {
				chk_taxable.setChecked(true);
			} else {
				chk_taxable.setChecked(false);
			}
			
			//Handle discount type
			String invoiceItemDiscountType = (String) rowData.get("inv_ItemDiscountType");
			
			if (invoiceItemDiscountType != null) {
				
				// Mirrors the save mapping: "2" selects percent, and any other value selects
				// amount.
				if (invoiceItemDiscountType.equals("2")) {
					//percent
					discountType.setSelection(0);
				} else {
					discountType.setSelection(1);
				}
			}
			
		}
		
		//Load data into controls
		
		etv_invoice_item_name.setText(invoiceItemName);
		// These values are set before the filters and watchers below are attached, so the loaded
		// text is neither filtered nor seen by FieldTextWatcher.
		priceEdit.setText(invoiceItemPrice);
		quantityEdit.setText(invoiceItemQuantity);
		discountEdit.setText(invoiceItemDiscount);
		etv_invoice_item_desc.setText(invoiceItemDesc);
		
		//Set Input Filters
		priceEdit.setFilters(new InputFilter[]{new AmountInputFilter()});
		quantityEdit.setFilters(new InputFilter[]{new AmountInputFilter()});
		discountEdit.setFilters(new InputFilter[]{new AmountInputFilter()});
		
		priceEdit.addTextChangedListener(new FieldTextWatcher(1, this));
		quantityEdit.addTextChangedListener(new FieldTextWatcher(1, this));
		discountEdit.addTextChangedListener(new FieldTextWatcher(1, this));


        // The row and the switch are hidden together when saveToItems is false.
        LinearLayout llSavetoItems = activity.findViewById(R.id.llSaveToItems);
        Switch sw_save_to_items = activity.findViewById(R.id.sw_save_to_items);

        if (saveToItems) {
            llSavetoItems.setVisibility(View.VISIBLE);
            sw_save_to_items.setVisibility(View.VISIBLE);
        } else {
            llSavetoItems.setVisibility(View.GONE);
            sw_save_to_items.setVisibility(View.GONE);
        }


		Button btn_save_item = activity.findViewById(R.id.btn_save_invoice);
		btn_save_item.setOnClickListener(this);

		Button btn_cancel_item = activity.findViewById(R.id.btn_cancel_invoice);
		btn_cancel_item.setOnClickListener(this);
		
		Button btn_delete = activity.findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);
		
		// Only an edited row can be deleted.
		if (isEditing) {
			btn_delete.setVisibility(View.VISIBLE);
		} else {
			btn_delete.setVisibility(View.GONE);
		}
	}
	
	
}
