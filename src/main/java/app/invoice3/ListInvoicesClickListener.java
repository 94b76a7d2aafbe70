/*
 * Opens the invoice list for the summary fragment's client and company, with archived invoices
 * hidden, by handing a new InvoiceListFragment to the parent ContainerFragment.
 */
package app.invoice3;

import android.os.Bundle;
import android.view.View;

import app.client.ui.InvoiceListFragment;

import app.invoice.ui2.ContainerFragment;

import bundles.BundleUtils;

public final class ListInvoicesClickListener implements View.OnClickListener {
    public final InvoiceSummaryFragment fragment;

    public ListInvoicesClickListener(InvoiceSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Bundle args = BundleUtils.createBundle("fragment_tag", "list_invoices");
        InvoiceListFragment listFragment = new InvoiceListFragment();
        listFragment.showArchived = false;
        // companyId is read at click time, so the list uses whichever company the spinner last
        // set.
        listFragment.businessId = fragment.companyId;
        listFragment.clientId = fragment.clientId;
        listFragment.setArguments(args);
        ((ContainerFragment) fragment.getParentFragment()).showFragment(listFragment, true);
    }
}
