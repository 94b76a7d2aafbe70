/*
 * Carries out what a confirm dialog asked about once its positive button is pressed. The code
 * given at construction selects one of seven actions and how owner is cast, so each caller must
 * pair the code with its own fragment type. Database deletes go straight through
 * InvoiceDatabaseHelper's database. Line and payment removals only change in-memory lists, which
 * the form's later save turns into deletes. Each branch then refreshes or leaves its screen.
 */
package app.invoice2;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

import app.client.ui.EstimateListFragment;
import app.client.ui.InvoiceListFragment;
import app.client.ui.PaymentListFragment;
import app.invoice.ui.InvoiceDatabaseHelper;
import app.invoice.ui2.ContainerFragment;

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
            case 0: { // delete the client
                ClientEditFragment editor = (ClientEditFragment) owner;
                // The client row is updated rather than deleted, so documents that point at its
                // client_ID still find it through their joins.
                InvoiceDatabaseHelper.getInstance(editor.activity).database.execSQL(
                        "UPDATE clients SET client_Status=9 WHERE client_ID=?", new String[]{editor.clientId});
                editor.saved = true;
                // Back to the client list, past the summary of the deleted client.
                ContainerFragment container = (ContainerFragment) editor.getParentFragment();
                // The inclusive flag pops the named entry and everything above it; if no entry has
                // that name, nothing is popped.
                container.getChildFragmentManager().popBackStackImmediate("view_client_tag",
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // The back button follows what remains on the container's stack, so it hides when
                // the list is the only screen left.
                container.setBackButtonVisible(container.getChildFragmentManager().getBackStackEntryCount() > 0);
                break;
            }
            case 1: { // remove the long-pressed line from the form
                AddInvoiceFragment form = (AddInvoiceFragment) owner;
                // saving deletes the removed lines' invoice_items rows by inv_UniqueID
                form.removedItems.add(form.items.remove(form.selectedItemIndex));
                // -1 marks no selection, since the old index may now point at another line or past
                // the end.
                form.selectedItemIndex = -1;
                // Rendering and totals must follow the removal so the form and its sums match the
                // shortened list.
                form.renderItems();
                form.updateTotals();
                break;
            }
            case 2: { // delete the line being edited
                AddInvoiceItemFragment editor = (AddInvoiceItemFragment) owner;
                // The form is looked up by tag; if it is gone, the line is removed nowhere, and
                // the editor still closes.
                Fragment f = editor.getParentFragment().getChildFragmentManager().findFragmentByTag("add_invoice_tag");
                if (f != null) {
                    AddInvoiceFragment form = (AddInvoiceFragment) f;
                    // rowIndex must still match the line's place in the form's list.
                    form.removedItems.add(form.items.remove(editor.rowIndex));
                }
                // leaves like the cancel button, without saving the line again
                editor.cancelled = true;
                editor.activity.onBackPressed();
                break;
            }
            case 3: { // delete the saved item
                ItemEditFragment editor = (ItemEditFragment) owner;
                // This removes the saved item row at once, not when some form is later saved.
                InvoiceDatabaseHelper.getInstance(editor.activity).database
                        .execSQL("DELETE FROM items WHERE item_ID=?", new String[]{editor.itemId});
                // The flag is set before onBackPressed so the editor already sees it while
                // leaving.
                editor.discardChanges = true;
                editor.activity.onBackPressed();
                break;
            }
            case 4: { // delete the payment being edited
                PaymentEntryFragment entry = (PaymentEntryFragment) owner;
                Fragment f = entry.getParentFragment().getChildFragmentManager().findFragmentByTag("list_payment_tag");
                if (f != null) {
                    PaymentListFragment list = (PaymentListFragment) f;
                    // remove returns the map that was at rowIndex, which must still match the
                    // entry's place in the list.
                    HashMap payment = (HashMap) list.paymentList.remove(entry.rowIndex);
                    // only a stored payment has a row for the form's save to delete
                    if (payment.get("pmt_ID") != null) {
                        list.deletedPayments.add(payment);
                    }
                }
                // As in the other editors, the flag is set before onBackPressed runs.
                entry.exitRequested = true;
                entry.activity.onBackPressed();
                break;
            }
            case 5: { // remove the saved signature
                SignatureFragment signature = (SignatureFragment) owner;
                Fragment f = signature.getParentFragment().getChildFragmentManager().findFragmentByTag("add_invoice_tag");
                if (f != null) {
                    // without the key, saving the form deletes its invoice_signature row
                    ((AddInvoiceFragment) f).invoiceData.remove("key_inv_signature_base64");
                    // Flag 0 pops only the entries above the form, leaving the form on top.
                    signature.getParentFragment().getChildFragmentManager().popBackStackImmediate("add_invoice_tag", 0);
                }
                break;
            }
            case 6: { // delete the long-pressed estimate or invoice with its rows, then reload
                // owner is either an InvoiceListFragment or an EstimateListFragment; any other
                // type fails the cast on the next line.
                InvoiceListFragment invoiceList = owner instanceof InvoiceListFragment ? (InvoiceListFragment) owner : null;
                EstimateListFragment estimateList = invoiceList == null ? (EstimateListFragment) owner : null;
                HashMap document = (HashMap) (invoiceList != null ? invoiceList.invoices.get(invoiceList.selectedPosition)
                        : estimateList.invoices.get(estimateList.selectedPosition));
                // The ID comes from the row at selectedPosition, so that position must still be
                // valid when Delete is pressed.
                String[] documentId = new String[]{document.get("inv_ID").toString()};
                SQLiteDatabase db = InvoiceDatabaseHelper.getInstance(invoiceList != null ? invoiceList.activity : estimateList.activity).database;
                // The document row and its rows in four child tables are removed by the same ID,
                // each delete running on its own.
                db.delete("invoice", "inv_ID=?", documentId);
                db.delete("invoice_items", "inv_InvoiceID=?", documentId);
                db.delete("invoice_taxes", "invt_InvoiceID=?", documentId);
                db.delete("payments", "pmt_InvoiceID=?", documentId);
                db.delete("invoice_signature", "sign_InvoiceID=?", documentId);
                if (invoiceList != null) {
                    // Reloading rereads the list so the deleted row disappears from it.
                    invoiceList.reloadInvoices();
                } else {
                    estimateList.reloadInvoices();
                }
                break;
            }
        }
    }
}
