/*
 * Container for the invoices tab. It inflates the shared fragment_container layout and, on the
 * first onActivityCreated, shows an InvoiceListFragment as the root child without adding it to the
 * back stack, so popFragment never removes it.
 */
package app.invoice.ui2;

import com.tordetia.Invoicecreator.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.client.ui.InvoiceListFragment;

public class InvoiceContainerFragment extends ContainerFragment {
    public boolean contentLoaded;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_container, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // InvoiceListFragment is added once per instance; later onActivityCreated calls leave the current child
        // in place.
        if (!contentLoaded) {
            contentLoaded = true;
            showFragment(new InvoiceListFragment(), false);
        }
    }
}
