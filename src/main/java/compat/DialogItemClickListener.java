/*
 * Turns a tap on a due-terms row into due-date fields in the add-invoice form's invoiceData. A
 * preset row stores its day count as the due type, then computes or removes the due date. Any row
 * past the table stores the custom type and opens a date picker seeded through the form's
 * calendar; the picked date goes to a DateSetListener. In every case the list dialog closes and
 * the form redraws its due date.
 */
package compat;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;
import java.util.Date;

import app.invoice2.AddInvoiceFragment;
import app.invoice2.DateSetListener;
import utils.AppUtils;

/**
 * Row taps of a list shown in a dialog. Mode 1: the due terms of the add-invoice form, rows as in
 * R.array.payment_duration_all.
 */
public class DialogItemClickListener implements AdapterView.OnItemClickListener {
    /** Due type per row of payment_duration_all: none, on receipt, net days; the last row is a custom date. */
    private static final int[] DUE_DAYS = {-1, 0, 7, 15, 30, 60};
    /** inv_DueDateType of a due date picked by hand: neither -1, 0 nor a day count. */
    private static final String CUSTOM_DUE_DATE = "-2";

    public final Object owner;
    public final int mode;
    public final Dialog dialog;

    public DialogItemClickListener(Object owner, int mode, Dialog dialog) {
        this.owner = owner;
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mode != 1) {
            return;
        }
        AddInvoiceFragment fragment = (AddInvoiceFragment) owner;
        if (position < DUE_DAYS.length) {
            int days = DUE_DAYS[position];
            fragment.invoiceData.put("inv_DueDateType", String.valueOf(days));
            // Example: row 3 gives 15, so a document dated the 1st is due on the 16th. Rows 0 and
            // 1 give -1 and 0 and leave no due date.
            if (days > 0) {
                fragment.invoiceData.put("inv_DueDate", AppUtils.dueDateFrom(days, (Date) fragment.invoiceData.get("inv_Date")));
            } else {
                fragment.invoiceData.remove("inv_DueDate");
            }
        } else {
            // The picker starts at the current due date, or the document date when there is none.
            fragment.invoiceData.put("inv_DueDateType", CUSTOM_DUE_DATE);
            // An earlier net or custom due date is kept as the picker's start. inv_Date must
            // already hold a Date for the fallback to work.
            if (fragment.invoiceData.get("inv_DueDate") == null) {
                fragment.invoiceData.put("inv_DueDate", fragment.invoiceData.get("inv_Date"));
            }
            fragment.calendar.setTime((Date) fragment.invoiceData.get("inv_DueDate"));
            new DatePickerDialog(fragment.activity, new DateSetListener(0, fragment),
                    fragment.calendar.get(Calendar.YEAR), fragment.calendar.get(Calendar.MONTH),
                    fragment.calendar.get(Calendar.DAY_OF_MONTH)).show();
        }
        dialog.dismiss();
        // Runs right after the picker opens, so the form shows the custom type with the seeded
        // date until the user picks one.
        fragment.updateDueDateView();
    }
}
