/*
 * Handles a company picked in the summary's spinner by storing that company's id on
 * InvoiceSummaryFragment, reloading its balances, and re-arming and replaying the entrance
 * animation.
 */
package app.invoice3;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class CompanySelectListener implements AdapterView.OnItemSelectedListener {

    public final InvoiceSummaryFragment fragment;

    /**
     * Kept in the same order as the spinner's names, so a spinner position indexes straight into
     * this list.
     */
    public final ArrayList companyIds;

    public CompanySelectListener(InvoiceSummaryFragment fragment, ArrayList companyIds) {
        this.fragment = fragment;
        this.companyIds = companyIds;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        fragment.companyId = String.valueOf(companyIds.get(position));
        fragment.loadInvoiceSummary();

        fragment.animationPending = true;
        fragment.playEntranceAnimations();
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
