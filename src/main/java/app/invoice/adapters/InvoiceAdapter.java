/*
 * Binds the row maps in items to invoice_list_row views, reusing convertView when one is given.
 * Each value is turned to text with toString, and the two money columns are parsed as doubles
 * before formatting and before the paid-or-due test.
 */
package app.invoice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordetia.Invoicecreator.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import utils.AppUtils;

/**
 * Rows of the invoice and estimate lists, one HashMap from InvoiceUtils.queryInvoiceList each:
 * number, client, date, total, and for invoices (type 1) whether they are paid or what is due.
 */
public class InvoiceAdapter extends BaseAdapter {
    public Context context;
    public ArrayList items;

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.invoice_list_row, parent, false);
        }
        HashMap invoice = (HashMap) items.get(position);
        // parseDouble throws NumberFormatException on a value that is not a number, so the row
        // maps must carry numeric totals.
        double total = Double.parseDouble(invoice.get("inv_GrandTotal").toString());
        double paid = Double.parseDouble(invoice.get("inv_TotalPaid").toString());
        // A date that parseDbDate cannot read comes back null and shows as an empty field.
        Date date = AppUtils.parseDbDate(invoice.get("inv_Date").toString());

        ((TextView) row.findViewById(R.id.row_inv_number)).setText(invoice.get("inv_Number").toString());
        ((TextView) row.findViewById(R.id.row_inv_client)).setText(invoice.get("client_Name").toString());
        ((TextView) row.findViewById(R.id.row_inv_date)).setText(date == null ? "" : AppUtils.formatDisplayDate(date));
        ((TextView) row.findViewById(R.id.row_inv_amount)).setText(AppUtils.formatAmount(total));
        // Starting from empty and always setting the text clears a status that a recycled invoice
        // row left behind when an estimate is shown in it.
        String status = "";
        if (invoice.get("inv_Type").toString().equals("1")) {
            // Example: total 100 and paid 40 give the due text with 60; paid of 100 or more gives
            // the paid text.
            status = paid >= total ? context.getString(R.string.status_paid)
                    : context.getString(R.string.status_due, AppUtils.formatAmount(total - paid));
        }
        ((TextView) row.findViewById(R.id.row_inv_status)).setText(status);
        return row;
    }
}
