/*
 * Container for the estimates tab. It inflates the shared fragment_container layout and, the first
 * time its activity is created, puts an EstimateListFragment in content_frame as the root child,
 * outside the back stack, so ContainerFragment's back handling never pops it.
 */
package app.invoice.ui2;

import com.tordetia.Invoicecreator.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.client.ui.EstimateListFragment;

public class EstimateContainerFragment extends ContainerFragment {
    public boolean contentLoaded;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_container, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the list from being added again when onActivityCreated runs again on this instance.
        if (!contentLoaded) {
            contentLoaded = true;
            showFragment(new EstimateListFragment(), false);
        }
    }
}
