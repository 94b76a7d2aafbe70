package app.invoice2;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import app.client.ui.InvoiceListFragment;
import app.client.ui.InvoiceListFragment2;
import app.invoice.ui.InvoiceDatabaseHelper;

import java.util.HashMap;

/**
 * Positive button of the confirm dialogs; code picks what is confirmed and owner is the screen
 * that asked.
 */
public class ConfirmActionClickListener implements DialogInterface.OnClickListener {
    public final int code;
    public final Object owner;

    public ConfirmActionClickListener(int code, Object owner) {
        this.code = code;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (code) {
            case 0: // delete the client (issue 13)

                break;
            case 1: // remove the long-pressed line from the form (issue 9)

                break;
            case 2: // delete the line being edited (issue 9)

                break;
            case 3: // delete the saved item (issue 9)

                break;
            case 4: // delete the payment being edited (issue 10)

                break;
            case 5: // remove the saved signature (issue 11)

                break;
            case 6: { // delete the long-pressed estimate or invoice with its rows, then reload (issue 7)
                InvoiceListFragment2 invoiceList = owner instanceof InvoiceListFragment2 ? (InvoiceListFragment2) owner : null;
                InvoiceListFragment estimateList = invoiceList == null ? (InvoiceListFragment) owner : null;
                HashMap document = (HashMap) (invoiceList != null ? invoiceList.invoices.get(invoiceList.selectedPosition)
                        : estimateList.invoices.get(estimateList.selectedPosition));
                String[] documentId = new String[]{document.get("inv_ID").toString()};
                SQLiteDatabase db = InvoiceDatabaseHelper.getInstance(invoiceList != null ? invoiceList.activity : estimateList.activity).database;
                db.delete("invoice", "inv_ID=?", documentId);
                db.delete("invoice_items", "inv_InvoiceID=?", documentId);
                db.delete("invoice_taxes", "invt_InvoiceID=?", documentId);
                db.delete("payments", "pmt_InvoiceID=?", documentId);
                db.delete("invoice_signature", "sign_InvoiceID=?", documentId);
                if (invoiceList != null) {
                    invoiceList.reloadInvoices();
                } else {
                    estimateList.reloadInvoices();
                }
                break;
            }
        }
    }
}
