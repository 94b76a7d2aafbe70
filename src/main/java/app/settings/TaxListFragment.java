/*
 * Shows every row of the taxes table as a list and opens an editor for the tapped tax.
 * onActivityCreated turns each row into a TaxModel in the taxes list, hands that same list to a
 * MixedAdapter, and appends a footer that cannot be selected. onItemClick and updateTaxStatus both
 * index taxes by list position, so they depend on adapter rows following the list order.
 */
package app.settings;

import com.tordetia.Invoicecreator.R;
import androidx.appcompat.app.AppCompatActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBar;

import app.invoice.ui.InvoiceDatabaseHelper;

import app.invoice.ui2.ContainerFragment;

import app.invoice.adapters.MixedAdapter;

import bundles.BundleUtils;

import models.TaxModel;

import java.util.ArrayList;

public class TaxListFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Raw list of TaxModel, rebuilt on each onActivityCreated and shared with the adapter as its
     * items.
     */
    public ArrayList taxes;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tax_list, null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        String title = getActivity().getResources().getString(R.string.taxes_title);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Writes act as tax_Status for the tax at that position; loading treats any nonzero status as
     * enabled, so act 0 disables. The in-memory model's enabled flag is left unchanged.
     */
    public final void updateTaxStatus(int position, int act) {
        InvoiceDatabaseHelper.getInstance(getActivity()).database.execSQL("UPDATE taxes SET tax_Status=? WHERE tax_ID=?", new String[]{Integer.toString(act), Integer.toString(((TaxModel) this.taxes.get(position)).id)});
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        // The editor gets a fragment tag and the tax id, and is shown through the parent fragment,
        // which must be a ContainerFragment or the cast throws.
        Bundle bundle = BundleUtils.createBundle("fragment_tag", "edit_tax_tag");
        bundle.putInt("tax_ID", ((TaxModel) this.taxes.get(position)).id);
        Fragment frag = new TaxFragment();
        frag.setArguments(bundle);
        ((ContainerFragment) getParentFragment()).showFragment(frag, true);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.taxes = new ArrayList();
        Cursor cur = InvoiceDatabaseHelper.getInstance(getActivity()).database.rawQuery("SELECT * From taxes", new String[0]);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and the list stays empty.
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            int taxId = cur.getInt(cur.getColumnIndex("tax_ID"));
            String name = cur.getString(cur.getColumnIndex("tax_Name"));
            double percentage = cur.getDouble(cur.getColumnIndex("tax_Percentage"));
            boolean enabled = cur.getInt(cur.getColumnIndex("tax_Status")) != 0;
            TaxModel tax = new TaxModel();
            tax.id = taxId;
            tax.name = name;
            tax.percentage = percentage;
            tax.enabled = enabled;
            this.taxes.add(tax);
            cur.moveToNext();
        }
        cur.close();
        MixedAdapter adapter = new MixedAdapter(0);
        adapter.headersOrContext = getActivity();
        adapter.items = this.taxes;
        adapter.inflaterOrOwner = this;
        ListView listView = getActivity().findViewById(R.id.taxes_list);
        listView.setAdapter(adapter);
        // Passing false for isSelectable keeps the footer from producing item clicks, so clicked
        // positions fall inside taxes.
        listView.addFooterView(getActivity().getLayoutInflater().inflate(R.layout.taxes_list_role_footer, listView, false), null, false);
        listView.setOnItemClickListener(this);
    }
}
