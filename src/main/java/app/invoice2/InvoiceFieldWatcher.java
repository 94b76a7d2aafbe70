/*
 * Copies each finished edit of the invoice-number or PO-number field into the add-invoice
 * fragment's invoiceData, so the map stays current without a separate save step.
 */
package app.invoice2;

import com.tordetia.Invoicecreator.R;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import utils.AppUtils;

public final class InvoiceFieldWatcher implements TextWatcher {
    public final AddInvoiceFragment fragment;
    public final EditText field;

    public InvoiceFieldWatcher(AddInvoiceFragment fragment, EditText field) {
        this.fragment = fragment;
        this.field = field;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Branching on the watched field's id lets one class serve both fields. A field with any
        // other id writes nothing.
        if (field.getId() == R.id.invoice_no_field) {
            fragment.invoiceData.put("inv_Number", AppUtils.toSafeString(field.getText()));
        }

        if (field.getId() == R.id.po_field) {
            fragment.invoiceData.put("inv_PONumber", AppUtils.toSafeString(field.getText()));
        }

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
