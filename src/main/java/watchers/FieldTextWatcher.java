/*
 * Recomputes a line's total while the user edits the line form. Only afterTextChanged acts: for
 * code 1 it casts the owner to the item fragment, asks it for calculateTotal and writes the
 * formatted amount into the total label, which it finds through the fragment's activity.
 */
package watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.tordetia.Invoicecreator.R;

import app.invoice2.AddInvoiceItemFragment;
import utils.AppUtils;

/**
 * Text watcher of the line form's fields; code 1 (price, quantity, discount of
 * AddInvoiceItemFragment) refreshes the line total label from calculateTotal.
 */
public class FieldTextWatcher implements TextWatcher {
    public final int code;
    /**
     * Held as Object so one watcher class can serve several forms. The code picks the cast, so
     * code 1 needs an AddInvoiceItemFragment owner or the first edit throws ClassCastException.
     */
    public final Object owner;

    public FieldTextWatcher(int code, Object owner) {
        this.code = code;
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (code == 1) {
            AddInvoiceItemFragment fragment = (AddInvoiceItemFragment) owner;
            TextView totalLabel = fragment.activity.findViewById(R.id.invoice_item_total);
            try {
                totalLabel.setText(AppUtils.formatAmount(fragment.calculateTotal().doubleValue()));
            } catch (NumberFormatException e) {
                // a field holding only "." while the user types; the label keeps its last total
            }
        }
    }
}
