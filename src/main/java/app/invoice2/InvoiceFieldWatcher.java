package app.invoice2;

import com.tordetia.Invoicecreator.R;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import utils.AppUtils;

/**
 * One watcher per field. The field id decides which invoice key is updated, and other fields
 * change nothing.
 */
public final class InvoiceFieldWatcher implements TextWatcher {
    public final AddInvoiceFragment fragment;
    public final EditText field;

    public InvoiceFieldWatcher(AddInvoiceFragment f, EditText field) {
        this.fragment = f;
        this.field = field;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        EditText editText = this.field;

        int id = editText.getId();
        AddInvoiceFragment fragment = this.fragment;
        if (id == R.id.invoice_no_field) {
            fragment.invoiceData.put("inv_Number", AppUtils.toSafeString(editText.getText()));
        }

        if (editText.getId() == R.id.po_field) {
            fragment.invoiceData.put("inv_PONumber", AppUtils.toSafeString(editText.getText()));
        }

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int i, int i1, int i2) {
    }
}
