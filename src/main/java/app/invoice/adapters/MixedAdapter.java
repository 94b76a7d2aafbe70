/*
 * Serves two unrelated lists through one adapter. The constructor's mode decides how the three
 * loosely typed fields are cast, so a mode and its field contents must match. In mode 1, the
 * TreeSet of header positions both sets the view type and chooses between the header and stats
 * layouts. In mode 0, each row's switch writes its state back into the TaxModel and reports it to
 * the owning fragment.
 */
package app.invoice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import android.widget.BaseAdapter;

import com.tordetia.Invoicecreator.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import app.settings.TaxListFragment;
import models.TaxModel;
import utils.AppUtils;

/**
 * List adapter of two screens. Mode 0 (TaxListFragment): headersOrContext is the Context, items
 * the TaxModel rows, inflaterOrOwner the TaxListFragment whose updateTaxStatus the row switch
 * calls. Mode 1 (YearlyStatsFragment): headersOrContext is the TreeSet of year-header positions,
 * items the header and stats maps, inflaterOrOwner the LayoutInflater.
 */
public class MixedAdapter extends BaseAdapter {
    /**
     * Fixed at construction, so the casts in every method stay consistent for the adapter's life.
     */
    public final int mode;
    public Object headersOrContext;
    public ArrayList items;
    public Object inflaterOrOwner;

    public MixedAdapter(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types in mode 1 let the list recycle header views only into headers and stats
        // views only into stats rows, which the casts in getView rely on.
        return mode == 1 ? 2 : 1;
    }

    /** Mode 1: 1 for a year header, 0 for a stats row. */
    @Override
    public int getItemViewType(int position) {
        // contains boxes position to an Integer, so the set must hold Integer positions.
        return mode == 1 && ((TreeSet) headersOrContext).contains(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mode == 0) {
            return getTaxView(position, convertView, parent);
        }
        HashMap row = (HashMap) items.get(position);
        LayoutInflater inflater = (LayoutInflater) inflaterOrOwner;
        if (getItemViewType(position) == 1) {
            // The header layout's root must be a TextView, since both a new and a recycled view
            // are cast to one.
            TextView header = (TextView) (convertView != null ? convertView
                    : inflater.inflate(R.layout.stats_report_header_row, parent, false));
            header.setText((String) row.get("key_stats_report_year"));
            return header;
        }
        // Stats values are cast to String, so each map must store them as strings.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.stats_report_row, parent, false);
        ((TextView) view.findViewById(R.id.stats_row_invoices)).setText((String) row.get("key_stats_total_invoice"));
        ((TextView) view.findViewById(R.id.stats_row_clients)).setText((String) row.get("key_stats_total_clients"));
        ((TextView) view.findViewById(R.id.stats_row_amount)).setText((String) row.get("key_stats_total_amount"));
        ((TextView) view.findViewById(R.id.stats_row_paid)).setText((String) row.get("key_stats_total_paid"));
        ((TextView) view.findViewById(R.id.stats_row_due)).setText((String) row.get("key_stats_total_due"));
        return view;
    }

    private View getTaxView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from((Context) headersOrContext).inflate(R.layout.tax_list_row, parent, false);
        final TaxModel tax = (TaxModel) items.get(position);
        ((TextView) view.findViewById(R.id.tax_row_name)).setText(tax.name);
        ((TextView) view.findViewById(R.id.tax_row_percentage)).setText(AppUtils.formatDecimal(tax.percentage) + "%");
        Switch status = view.findViewById(R.id.tax_row_status);
        // Cleared first so showing a recycled row's state writes nothing.
        status.setOnCheckedChangeListener(null);
        status.setChecked(tax.enabled);
        // A new listener is made on each bind, so it captures this row's position and TaxModel,
        // not those of the row the view showed before.
        status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // The model is changed first so a later rebind shows the new state; the fragment
                // gets 1 for on and 0 for off.
                tax.enabled = isChecked;
                ((TaxListFragment) inflaterOrOwner).updateTaxStatus(position, isChecked ? 1 : 0);
            }
        });
        return view;
    }
}
