/*
 * App-wide static helpers plus one shared mutable value, the currency symbol, which the amount
 * formatters read at call time. Number formats always use US symbols and half-up rounding, so
 * amounts use '.' as the decimal point whatever the device locale. Dates are stored as yyyy-MM-dd
 * and shown in the device locale. Database reads go through InvoiceDatabaseHelper's shared
 * instance.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import app.invoice.ui.InvoiceDatabaseHelper;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static helpers shared by the screens: text cleaning, amount and date formats, the client row,
 * alerts and the keyboard.
 */
public final class AppUtils {
    /** Prefix of every displayed amount; Dashboard loads it from settings.set_CurrencySymbol. */
    public static String currencySymbol = "$";

    private AppUtils() {
    }

    /** null gives "", anything else its trimmed text. */
    public static String clean(String text) {
        return text == null ? "" : text.trim();
    }

    /** null gives "", anything else its toString(). */
    public static String toSafeString(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * A new DecimalFormat is built on each call, so no formatter instance is shared between
     * threads. Example: with two decimals, 0.125 becomes "0.13".
     */
    private static String format(String pattern, double value) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /** Money as shown: the currency symbol and two decimals, e.g. "$1,234.50". */
    public static String formatAmount(double value) {
        return currencySymbol + format("#,##0.00", value);
    }

    /** A unit price as shown: like formatAmount, with a third decimal when there is one. */
    public static String formatUnitPrice(double value) {
        // Example: 2.5 gives "$2.50" and 2.125 gives "$2.125", because the optional third digit
        // shows only when it is not zero.
        return currencySymbol + format("#,##0.00#", value);
    }

    /** A plain number for fields and BigDecimal, without symbol or grouping, up to three decimals, e.g. "1234.5". */
    public static String formatDecimal(double value) {
        // Example: 1234.5678 gives "1234.568" and 2.0 gives "2".
        return format("0.###", value);
    }

    /** The database's date text, yyyy-MM-dd. */
    public static String toDbDate(Date date) {
        // The US locale keeps the digits and field order fixed for the database.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** Reads the database's date text; null when it is empty or not a date. */
    public static Date parseDbDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Parsing stops after the date, so trailing text is ignored. Text that does not start
            // with a date, including "", throws and gives null.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A date as shown, dd-MMM-yyyy. */
    public static String formatDisplayDate(Date date) {
        // Uses the device locale, so month abbreviations follow the user's language. The result is
        // for display only.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(date);
    }

    /** The date the given number of days after date. */
    public static Date dueDateFrom(int days, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar carries over into the next month and year, and negative days move backwards.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** The clients row of that id as column name to text; empty when there is none. */
    public static HashMap getClient(Context context, String clientId) {
        HashMap client = new HashMap();
        Cursor cursor = InvoiceDatabaseHelper.getInstance(context).database
                .rawQuery("SELECT * FROM clients WHERE client_ID=?", new String[]{clientId});
        try {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // toSafeString turns SQL NULL columns into "", so no value in the map is null.
                    client.put(cursor.getColumnName(i), toSafeString(cursor.getString(i)));
                }
            }
        } finally {
            // Closed in finally, so the cursor is freed even when reading throws.
            cursor.close();
        }
        return client;
    }

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view's window token is used, so the keyboard is
            // still hidden.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** Equal keys and values; false when either is null. */
    public static boolean bundlesEqual(Bundle first, Bundle second) {
        // Comparing the key sets first means a key present in only one bundle fails, even when its
        // value is null.
        if (first == null || second == null || !first.keySet().equals(second.keySet())) {
            return false;
        }
        for (String key : first.keySet()) {
            Object a = first.get(key);
            Object b = second.get(key);
            // Values are compared with equals, so arrays and nested bundles compare by identity.
            if (a == null ? b != null : !a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    /** WebView scale in percent that fits an A4 page (794 px at 96 dpi) into the screen width. */
    public static int computeInitialScale(Activity activity) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080 px wide screen gives 1080 * 100 / 794 = 136.02, truncated to 136.
        return (int) (width * 100.0 / 794);
    }

    /** The logo no larger than 512 px on its longer side, keeping its proportions. */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= 512) {
            // A small image comes back as the same object, not a copy.
            return bitmap;
        }
        float ratio = 512f / longer;
        // Example: a 2048 x 1024 bitmap gets ratio 0.25 and becomes 512 x 256. Math.max keeps a
        // very thin side at least 1 px.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }
}
