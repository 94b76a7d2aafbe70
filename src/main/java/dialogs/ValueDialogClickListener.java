/*
 * Reads the shipping amount from the dialog's field, stores it as text in invoiceData, then has
 * the form recompute its totals.
 */
package dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import java.math.BigDecimal;

import app.invoice2.AddInvoiceFragment;
import utils.AppUtils;

/**
 * OK button of a dialog holding one number field. Mode 1: the shipping cost of the add-invoice
 * form; empty or unreadable text counts as 0.
 */
public class ValueDialogClickListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final int mode;
    public final EditText field;

    public ValueDialogClickListener(Object owner, int mode, EditText field) {
        this.owner = owner;
        this.mode = mode;
        this.field = field;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mode != 1) {
            return;
        }
        AddInvoiceFragment fragment = (AddInvoiceFragment) owner;
        String value = AppUtils.clean(field.getText().toString());
        try {
            // Parsed only as a check, and the trimmed text is what gets stored, not a normalised
            // number. Example: " 12.50 " is stored as "12.50", while "" or "abc" becomes "0".
            new BigDecimal(value);
        } catch (NumberFormatException e) {
            value = "0";
        }
        fragment.invoiceData.put("inv_ShippingValue", value);
        fragment.updateTotals();
        dialog.dismiss();
    }
}
