/*
 * Edits one invoice tax inside the AddInvoiceFragment form. taxData, set before the view is
 * created, supplies the name, the percent, "inv_TaxID" and an optional "invt_ID".
 * onActivityCreated fills the two fields from it. saveTax builds a fresh map and substitutes it
 * for every entry in form.taxes with the same "inv_TaxID". The save button also pops back to the
 * form, while the back press saves silently and returns true.
 */
package app.invoice2;

import com.tordetia.Invoicecreator.R;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import app.invoice.ui2.BackPressListener;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import filters.AmountInputFilter;
import utils.AppUtils;
import logging.Logger;

import java.util.HashMap;

public class TaxEditFragment extends Fragment implements BackPressListener, View.OnClickListener {

    public AppCompatActivity activity;

    public HashMap taxData;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tax_edit, null);
    }

    @Override
    public final void onResume() {
        super.onResume();

        String title = activity.getResources().getString(R.string.title_edit_tax);

        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) actionBar.setTitle(title);
    }

    public final void saveTax(boolean quit) {
        EditText nameEdit = activity.findViewById(R.id.etv_tax_name);
        EditText percentEdit = activity.findViewById(R.id.etv_tax_percent);
        String taxName = nameEdit.getText().toString();

        taxName = AppUtils.clean(taxName);

        // An empty name saves nothing. The error is shown only when called from the save button.
        if (taxName.length() == 0) {
            //Launch error dialog
            if (quit) {
                nameEdit.setError(getString(R.string.error_enter_tax_name));
            }
            return;
        }

        String sTaxPercent = AppUtils.clean(percentEdit.getText().toString());

        // An empty percent becomes "0", and so does text that Double.parseDouble rejects. A valid
        // value such as "7.5" is kept as typed.
        if (sTaxPercent.length() != 0) {
            try {
                Double.parseDouble(sTaxPercent);
            } catch (Exception e) {
                sTaxPercent = "0";
            }
        } else {
            sTaxPercent = "0";
        }

        HashMap tax = new HashMap();
        // "inv_TaxID" must be present in taxData, since toString is called on it. "invt_ID" is
        // copied only when present.
        tax.put("inv_TaxID", taxData.get("inv_TaxID").toString());
        tax.put("invt_TaxName", taxName);
        tax.put("invt_TaxPercent", sTaxPercent);

        if (taxData.get("invt_ID") != null) {
            tax.put("invt_ID", taxData.get("invt_ID").toString());
        }

        Fragment fragment = getParentFragment().getChildFragmentManager().findFragmentByTag("add_invoice_tag");

        if (fragment != null) {
            AddInvoiceFragment form = (AddInvoiceFragment) fragment;
            //Add
            Logger.log("InvoiceLog", tax.toString());

            String sTaxID = tax.get("inv_TaxID").toString();

            // The loop does not stop at the first match, so every entry with this id is replaced.
            // If none matches, the list is left unchanged.
            for (int i = 0; i < form.taxes.size(); i++) {
                String entryTaxID = ((HashMap) form.taxes.get(i)).get("inv_TaxID").toString();

                if (sTaxID.equals(entryTaxID)) {
                    form.taxes.set(i, tax);
                }
            }

            // Only the save button returns to the form; the back press leaves navigation to its
            // caller.
            if (quit) getParentFragment().getChildFragmentManager().popBackStackImmediate("add_invoice_tag", 0);
        }
    }

    @Override
    public final boolean onBackPressed() {
        AppUtils.hideKeyboard(activity);
        saveTax(false);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save_tax:
                saveTax(true);

        }

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (AppCompatActivity) getActivity();

        EditText percentEdit = activity.findViewById(R.id.etv_tax_percent);
        // The filter is attached before the text is set, so the loaded percent also passes through
        // AmountInputFilter.
        percentEdit.setFilters(new InputFilter[]{new AmountInputFilter()});

        EditText nameEdit = activity.findViewById(R.id.etv_tax_name);
        // taxData must hold non-null "invt_TaxName" and "invt_TaxPercent", since toString is
        // called on both.
        nameEdit.setText(taxData.get("invt_TaxName").toString());
        percentEdit.setText(taxData.get("invt_TaxPercent").toString());

        Button btnSave = activity.findViewById(R.id.btn_save_tax);
        btnSave.setOnClickListener(this);
    }

}
