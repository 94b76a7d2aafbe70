/*
 * Stores a date picked in a DatePickerDialog into a StatementFragment, as its from-date or to-date
 * depending on the request code the listener was built with, and then refreshes that fragment's
 * date labels.
 */
package app.invoice3;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final StatementFragment fragment;

    public final int dateField;

    public DateSetListener(StatementFragment fragment, int dateField) {
        this.fragment = fragment;
        this.dateField = dateField;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {

        // update calendar
        Calendar calendar = fragment.calendar;
        // The picker's month is already 0-based, as Calendar expects.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        // A dateField that matches neither request code stores nothing, but the labels are still
        // refreshed below.
        if (dateField == fragment.fromDateRequestCode) {
            fragment.fromDate = calendar.getTime();
        } else if (dateField == fragment.toDateRequestCode){
            fragment.toDate = calendar.getTime();
        }

        fragment.updateDateLabels();
    }

}
