/*
 * Applies a date picked in a DatePickerDialog to the fragment it was built with, chosen by kind.
 * Kind 0 sets the add-invoice due date, kind 1 sets the invoice date and may recompute the due
 * date, and any other value sets a payment-entry date. Each branch writes year, month and day into
 * the target fragment's calendar and then reads it back.
 */
package app.invoice2;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Date;

import utils.AppUtils;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final int kind;
    public final Fragment fragment;

    public DateSetListener(int kind, Fragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // month arrives zero-based from the picker, the same base Calendar.MONTH uses, so it is
        // stored unchanged.
        switch (kind) {
            case 0: {
                AddInvoiceFragment fragment = (AddInvoiceFragment) this.fragment;

                // Kinds 0 and 1 write into the same calendar of the add-invoice fragment, so after
                // a due-date pick it holds the due date.
                fragment.calendar.set(Calendar.YEAR, year);

                fragment.calendar.set(Calendar.MONTH, month);

                fragment.calendar.set(Calendar.DAY_OF_MONTH, day);

                fragment.invoiceData.put("inv_DueDate", fragment.calendar.getTime());
                fragment.updateDueDateView();

                break;
            }
            case 1: {
                AddInvoiceFragment fragment = (AddInvoiceFragment) this.fragment;

                fragment.calendar.set(Calendar.YEAR, year);

                fragment.calendar.set(Calendar.MONTH, month);

                fragment.calendar.set(Calendar.DAY_OF_MONTH, day);

                fragment.invoiceData.put("inv_Date", fragment.calendar.getTime());

                //Recompute the due date from the due date type
                if (fragment.invoiceData.get("inv_DueDateType") != null) {
                    int dueDateType = Integer.parseInt(fragment.invoiceData.get("inv_DueDateType").toString());
                    if (dueDateType > 0) {
                        Date date = fragment.calendar.getTime();

                        date = AppUtils.dueDateFrom(dueDateType, date);
                        fragment.invoiceData.put("inv_DueDate", date);
                        fragment.updateDueDateView();
                    }
                }

                fragment.updateDateView();
                break;
            }
            default: {
                PaymentEntryFragment fragment = (PaymentEntryFragment) this.fragment;

                fragment.calendar.set(Calendar.YEAR, year);

                fragment.calendar.set(Calendar.MONTH, month);

                fragment.calendar.set(Calendar.DAY_OF_MONTH, day);

                fragment.updateDateText();
            }
        }
    }
}
