/*
 * Turns a spinner selection into form state. In mode 2 the chosen position indexes the owner's
 * companyIds, and the id found there is stored as a string both in companyId and in invoiceData
 * under inv_CompanyID.
 */
package widget;

import android.view.View;
import android.widget.AdapterView;

import app.invoice2.AddInvoiceFragment;

/**
 * Selection of a spinner. Mode 2: the business of the add-invoice form; companyIds holds the
 * bus_ID of each spinner position.
 */
public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final Object owner;

    public SpinnerSelectionListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mode == 2) {
            AddInvoiceFragment fragment = (AddInvoiceFragment) owner;
            // The position must be below companyIds.size(). For example, position 1 over ids [1,
            // 2] stores "2".
            fragment.companyId = String.valueOf(fragment.companyIds.get(position));
            fragment.invoiceData.put("inv_CompanyID", fragment.companyId);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
