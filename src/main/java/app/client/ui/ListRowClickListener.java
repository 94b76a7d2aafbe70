/*
 * Dispatches a row tap to the fragment that owns the list, chosen by code: 2 for clients, 3 for
 * estimates or invoices. Each branch casts owner to the fragment it expects and uses position as
 * an index into that fragment's own list, so the list must be in adapter order.
 */
package app.client.ui;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentManager;

import app.invoice2.AddInvoiceFragment;
import app.model.Client;

import java.util.HashMap;

/** Row taps of the lists; code picks the list and owner is its fragment. */
public class ListRowClickListener implements AdapterView.OnItemClickListener {
    public final int code;
    public final Object owner;

    public ListRowClickListener(int code, Object owner) {
        this.code = code;
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (code) {
            case 2: { // a client row
                ClientListFragment clientList = (ClientListFragment) owner;
                Client client = (Client) clientList.clients.get(position);
                // ownerId 1 marks a client list opened as a picker from the form; any other value
                // hands the client id to openClient.
                if (clientList.ownerId == 1) {
                    // Picker opened by the invoice form: hand the client back and return to it.
                    FragmentManager manager = clientList.getParentFragment().getChildFragmentManager();
                    AddInvoiceFragment form = (AddInvoiceFragment) manager.findFragmentByTag("add_invoice_tag");
                    if (form != null) {
                        form.setClient(client.id, client.name);
                        // popBackStack is queued, not immediate, so the return to the form happens
                        // after this callback ends.
                        manager.popBackStack("add_invoice_tag", 0);
                    }
                } else {
                    clientList.openClient(client.id);
                }
                break;
            }
            case 3: // an estimate or invoice row: opens it in the editor
                if (owner instanceof InvoiceListFragment) {
                    InvoiceListFragment invoiceList = (InvoiceListFragment) owner;
                    invoiceList.openInvoiceEditor(((HashMap) invoiceList.invoices.get(position)).get("inv_ID").toString());
                } else {
                    // Any owner that is not an InvoiceListFragment is cast to
                    // EstimateListFragment.
                    EstimateListFragment estimateList = (EstimateListFragment) owner;
                    estimateList.openInvoiceEditor(((HashMap) estimateList.invoices.get(position)).get("inv_ID").toString());
                }
                break;
        }
    }
}
