/*
 * Shows the current discount as a rate-or-amount spinner and a number field, and writes the user's
 * choice back into the add-invoice fragment's invoiceData. onActivityCreated fills the widgets
 * from discountValue and discountType, and applyDiscount reads the widgets back. The save button
 * applies the discount and returns to the add_invoice_tag entry, while a back press applies it
 * without popping.
 */
package app.invoice2;

import com.tordetia.Invoicecreator.R;
import android.os.Bundle;
import android.content.res.Resources;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import app.invoice.ui2.BackPressListener;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import filters.AmountInputFilter;
import logging.Logger;
import utils.AppUtils;

/**
 * Edits the discount of the add-invoice screen. Type 2 is a rate, type 1 an amount.
 */
public class DiscountFragment extends Fragment implements BackPressListener, AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Initial discount shown in the field. Only onActivityCreated reads it, and applyDiscount does
     * not update it.
     */
    public double discountValue;
    public int discountType;

    public AppCompatActivity activity;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_discount, null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Resources res = activity.getResources();
        String title = res.getString(R.string.invoice_discount_hint);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public final void applyDiscount(boolean closeFragment) {
        // The add-invoice fragment is looked up by tag in the parent's child manager. When it is
        // absent, nothing is written or popped.
        AddInvoiceFragment form = (AddInvoiceFragment) getParentFragment().getChildFragmentManager().findFragmentByTag("add_invoice_tag");
        if (form != null) {
            EditText discountEdit = activity.findViewById(R.id.invoice_discount_percent);
            double discount = 0;
            String discStr = AppUtils.clean(discountEdit.getText().toString());
            // Empty or unparsable text leaves discount at 0, so "" or "abc" stores 0, while "12.5"
            // passes 12.5 to formatDecimal.
            if (discStr.length() > 0) {
                try {
                    discount = Double.parseDouble(discStr);
                } catch (Exception e) {
                    Logger.log("InvoiceLog", "Not a valid number");
                }
            }

            Logger.log("InvoiceLog", "Disc Str: " + discStr);
            Logger.log("InvoiceLog", "Disc: " + discount);

            Spinner typeSpinner = activity.findViewById(R.id.invoice_discount_spinner);
            int type = 1;
            // Spinner position 0 (rate) maps to type 2, and position 1 (amount) to type 1. This
            // must stay in step with the selection in onActivityCreated().
            if (typeSpinner.getSelectedItemPosition() == 0) {
                //Rate
                type = 2;
            }

            // Both values are stored as strings, with the type as "1" or "2".
            form.invoiceData.put("inv_DiscountType", Integer.toString(type));
            form.invoiceData.put("inv_DiscountValue", AppUtils.formatDecimal(discount));

            if (closeFragment) {
                // Flag 0 pops the entries above the one named add_invoice_tag and keeps it, which
                // returns to the form.
                getParentFragment().getChildFragmentManager().popBackStackImmediate("add_invoice_tag", 0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the save button is handled, and clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.invoice_discount_save_button:
                applyDiscount(true);
                break;
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //Nothing
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        //Nothing
    }

    @Override
    public final boolean onBackPressed() {
        AppUtils.hideKeyboard(activity);

        // Passes false so this method does no popping itself, then returns true in every case.
        applyDiscount(false);
        return true;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (AppCompatActivity) this.getActivity();

        Spinner typeSpinner = activity.findViewById(R.id.invoice_discount_spinner);

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);

        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        // Item order fixes the positions used in applyDiscount: rate first, amount second.
        dataAdapter.add(getString(R.string.invoice_rate));
        dataAdapter.add(getString(R.string.invoice_amount));

        dataAdapter.notifyDataSetChanged();

        typeSpinner.setAdapter(dataAdapter);
        typeSpinner.setOnItemSelectedListener(this);

        //Select the current discount type
        if (discountType == 2) {
            typeSpinner.setSelection(0);
        } else {
            typeSpinner.setSelection(1);
        }

        Logger.log("InvoiceLog", "Disc: " + discountValue);

        EditText discountEdit = activity.findViewById(R.id.invoice_discount_percent);
        discountEdit.setText(AppUtils.formatDecimal(discountValue));

        // The filter is installed after the initial text is set, so the loaded value does not pass
        // through it.
        discountEdit.setFilters(new InputFilter[] {new AmountInputFilter()});

        View saveButton = activity.findViewById(R.id.invoice_discount_save_button);
        saveButton.setOnClickListener(this);
    }
}
