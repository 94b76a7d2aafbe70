/*
 * Builds a yearly report for invoices whose inv_Type is 1 and shows it as a sectioned list.
 * onActivityCreated first gathers the distinct years that have such invoices or payments on such
 * invoices, then sorts them newest first. For each year it runs four queries: invoice count and
 * sum, distinct clients, payments received and amount still due. Each year adds a header row and a
 * stats row to the shared adapter, and the header positions are collected in the TreeSet held by
 * the adapter.
 */
package app.settings;

import com.tordetia.Invoicecreator.R;
import android.os.Bundle;
import utils.AppUtils;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.invoice.ui.InvoiceDatabaseHelper;

import app.invoice.adapters.MixedAdapter;


import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeSet;

public class YearlyStatsFragment extends Fragment {
    /**
     * Holds the interleaved header and stats rows; created and filled in onActivityCreated before
     * the ListView receives it.
     */
    public MixedAdapter adapter;
    public AppCompatActivity activity;
    /**
     * One map of formatted figures per year, in the same order as years; each map is also added to
     * the adapter's items.
     */
    public ArrayList<HashMap<String, String>> statsRows;
    /**
     * Year strings produced by strftime, kept distinct by the merge below.
     */
    public ArrayList<String> years;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stats_report, null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        String title = getActivity().getResources().getString(R.string.reports_yearly_stats_report);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = (AppCompatActivity) getActivity();
        this.years = new ArrayList<>();
        this.statsRows = new ArrayList<>();
        this.years.clear();
        this.statsRows.clear();
        // The adapter starts with an empty item list, an empty TreeSet for header positions and a
        // layout inflater, and is filled in place by the loop below.
        MixedAdapter yearAdapter = new MixedAdapter(1);
        yearAdapter.items = new ArrayList<>();
        yearAdapter.headersOrContext = new TreeSet<>();
        yearAdapter.inflaterOrOwner = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.adapter = yearAdapter;
        InvoiceDatabaseHelper helper = InvoiceDatabaseHelper.getInstance(this.activity);
        // Grouping by strftime yields one row per invoice year.
        Cursor yearCursor = helper.database.rawQuery("SELECT strftime('%Y',inv_Date) as year from invoice WHERE inv_Type=? group by strftime('%Y',inv_Date) ORDER BY inv_Date DESC", new String[]{Integer.toString(1)});
        if (yearCursor != null) {
            while (yearCursor.moveToNext()) {
                this.years.add(yearCursor.getString(yearCursor.getColumnIndex("year")));
            }
            yearCursor.close();
        }
        // A payment year is added only when it is missing, so a year with payments but no invoice
        // dates still gets a section.
        yearCursor = helper.database.rawQuery("SELECT strftime('%Y',pmt_Date) as year, pmt_InvoiceID,inv_ID from payments, invoice WHERE inv_Type=? and inv_ID=pmt_InvoiceID group by strftime('%Y',pmt_Date) ORDER BY pmt_Date DESC", new String[]{Integer.toString(1)});
        if (yearCursor != null) {
            while (yearCursor.moveToNext()) {
                String paymentYear = yearCursor.getString(yearCursor.getColumnIndex("year"));
                if (!this.years.contains(paymentYear)) {
                    this.years.add(paymentYear);
                }
            }
            yearCursor.close();
        }
        // strftime gives four-digit years, and for those a descending string sort equals a
        // descending numeric sort; years added from payments at the end move into place.
        Collections.sort(this.years, Collections.reverseOrder());
        Logger.log("InvoiceLog", this.years.toString());
        for (int i = 0; i < this.years.size(); i++) {
            HashMap<String, String> yearHeader = new HashMap<>();
            String[] invoiceArgs = new String[3];
            String year = this.years.get(i);
            yearHeader.put("key_stats_report_year", year);
            HashMap<String, String> stats = new HashMap<>();
            InvoiceDatabaseHelper yearHelper = InvoiceDatabaseHelper.getInstance(this.activity);
            // The bounds are compared as text against inv_Date, so for year Y the range runs from
            // Y-01-01 to Y-12-31 inclusive.
            String startDate = year + "-01-01";
            invoiceArgs[0] = startDate;
            String endDate = year + "-12-31";
            invoiceArgs[1] = endDate;
            long totalClientsCount = 0;
            invoiceArgs[2] = Integer.toString(1);
            // Only invoices with inv_Status 1 are counted; the aggregate returns a single row,
            // which the loop reads.
            Cursor invoiceTotals = yearHelper.database.rawQuery("SELECT count(*) as totalInvoice, SUM(inv_GrandTotal) as totalAmount FROM invoice WHERE inv_Date>=? AND inv_Date<=? and inv_Type=? and inv_Status=1", invoiceArgs);
            long totalInvoice = 0;
            double totalAmount = 0;
            if (invoiceTotals != null) {
                while (invoiceTotals.moveToNext()) {
                    totalInvoice = invoiceTotals.getLong(invoiceTotals.getColumnIndex("totalInvoice"));
                    totalAmount = invoiceTotals.getDouble(invoiceTotals.getColumnIndex("totalAmount"));
                }
                invoiceTotals.close();
            }
            // Distinct client ids are counted by stepping through the rows rather than with
            // count(); invoices for clients 3, 3 and 7 give 2.
            Cursor totalClients = yearHelper.database.rawQuery("SELECT distinct (inv_ClientID) as totalClients FROM invoice WHERE inv_Date>=? AND inv_Date<=? and inv_Type=? and inv_Status=1", new String[]{startDate, endDate, Integer.toString(1)});
            if (totalClients != null) {
                while (totalClients.moveToNext()) {
                    totalClientsCount++;
                }
                totalClients.close();
            }
            // Sums every payment dated in the year with no join to invoice, so this figure is not
            // limited to inv_Type 1.
            Cursor totalPaid = yearHelper.database.rawQuery("SELECT SUM (pmt_Amount) as totalPaid FROM payments WHERE pmt_Date>=? AND pmt_Date<=?", new String[]{startDate, endDate});
            double totalAmountReceived = 0;
            if (totalPaid != null) {
                while (totalPaid.moveToNext()) {
                    totalAmountReceived = totalPaid.getDouble(totalPaid.getColumnIndex("totalPaid"));
                }
                totalPaid.close();
            }

            Cursor totalDue = yearHelper.database.rawQuery("SELECT inv_GrandTotal, inv_TotalPaid FROM Invoice WHERE inv_Date>=? AND inv_Date<=? and inv_Type=? and inv_Status=1", new String[]{startDate, endDate, Integer.toString(1)});
            double totalAmountDue = 0;
            if (totalDue != null) {
                while (totalDue.moveToNext()) {
                    // Due is the sum of each invoice's remainder: grand totals 100 and 50 with 40
                    // and 50 paid give 60 + 0 = 60.
                    totalAmountDue = (totalDue.getDouble(totalDue.getColumnIndex("inv_GrandTotal")) - totalDue.getDouble(totalDue.getColumnIndex("inv_TotalPaid"))) + totalAmountDue;
                }
                totalDue.close();
            }
            stats.put("key_stats_total_invoice", Long.toString(totalInvoice));
            stats.put("key_stats_total_clients", Long.toString(totalClientsCount));
            stats.put("key_stats_total_amount", AppUtils.formatAmount(totalAmount));
            stats.put("key_stats_total_paid", AppUtils.formatAmount(totalAmountReceived));
            stats.put("key_stats_total_due", AppUtils.formatAmount(totalAmountDue));
            this.statsRows.add(stats);
            // Year header row, remembered as a header position
            ArrayList items = this.adapter.items;
            items.add(yearHeader);
            ((TreeSet) this.adapter.headersOrContext).add(items.size() - 1);
            this.adapter.notifyDataSetChanged();
            // Stats row for that year
            this.adapter.items.add(this.statsRows.get(this.statsRows.size() - 1));
            this.adapter.notifyDataSetChanged();
        }
        ((ListView) this.activity.findViewById(R.id.stats_list)).setAdapter(this.adapter);
        ((ListView) this.activity.findViewById(R.id.stats_list)).setEmptyView(this.activity.findViewById(R.id.stats_report_empty_view));
        Logger.log("InvoiceLog", this.statsRows.toString());
    }
}
