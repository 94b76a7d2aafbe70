package app.invoice.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.client.ui.InvoiceListFragment2;

public class EstimateContainerFragment extends ContainerFragment {
    public boolean contentLoaded;

    @Override
    public final View D(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(2131492916, null);
    }

    @Override
    public final void w() {
        F = true;
        // InvoiceListFragment2 is added once per instance; later w() calls leave the current child
        // in place.
        if (!contentLoaded) {
            contentLoaded = true;
            showFragment(new InvoiceListFragment2(), false);
        }
    }
}
