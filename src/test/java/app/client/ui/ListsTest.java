/*
 * Exercises the Dashboard's invoice and estimate lists against the real database under
 * Robolectric. Each test seeds invoice rows directly through the singleton helper, opens a tab,
 * and reads the laid-out rows, the adapter count, dialogs and tables to check ordering, status
 * text, scroll restore, delete, duplicate and the empty view. The helper's static instance is
 * closed and cleared both before and after each test, so every test starts from a freshly opened
 * database. Main-looper idling after each UI step lets posted list updates finish before
 * assertions.
 */
package app.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tordetia.Invoicecreator.Dashboard;
import com.tordetia.Invoicecreator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.invoice.ui.InvoiceDatabaseHelper;

/** The invoice and estimate lists, opened from the Dashboard's tabs. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private SQLiteDatabase db;
    private Dashboard dashboard;

    @Before
    public void open() {
        // Clears any helper left by an earlier test before db is taken from a fresh instance.
        reset();
        db = InvoiceDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).database;
    }

    @After
    public void reset() {
        if (InvoiceDatabaseHelper.instance != null) InvoiceDatabaseHelper.instance.close();
        InvoiceDatabaseHelper.instance = null;
    }

    private void seed(String number, String date, int type, String total, String paid) {
        // Leaves every other column at its default. In these tests type 1 makes an invoice and
        // type 4 an estimate.
        db.execSQL("INSERT INTO invoice (inv_Number,inv_Date,inv_Type,inv_GrandTotal,inv_TotalPaid) VALUES (?,?,?,?,?)",
                new Object[] {number, date, type, total, paid});
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a tab of the main screen (0 Invoices, 1 Estimates, 2 Clients), starting it first. A tap on a tab
     * calls setCurrentTab; Robolectric's TabHost shadow leaves the indicators without it. */
    private ListView openTab(int tab) {
        if (dashboard == null) {
            dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        }
        dashboard.tabHost.setCurrentTab(tab);
        idle();
        return dashboard.findViewById(R.id.listView);
    }

    /**
     * Reads only the child views currently laid out, i.e. the visible rows, not every adapter row.
     */
    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private int count(String sql, String id) {
        try (Cursor c = db.rawQuery(sql, new String[] {id})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Long-presses the row and picks the context menu item at index (0 Delete, 1 Duplicate). */
    private static void contextItem(ListView list, int row, int index) {
        list.showContextMenuForChild(list.getChildAt(row));
        // The context menu appears as an alert dialog whose list items are clicked by index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /**
     * Depth-first search that returns the first RadioButton whose text equals text exactly, or
     * null when none matches.
     */
    private static RadioButton radio(View view, String text) {
        if (view instanceof RadioButton && ((RadioButton) view).getText().toString().equals(text)) {
            return (RadioButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RadioButton found = radio(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsShowTheirOwnTypeInThePickedSortOrderAndATapOpensTheDocument() {
        seed("EST0001", "2024-03-01", 4, "10", "0");
        seed("EST0002", "2024-01-01", 4, "20", "0");
        seed("INV0001", "2024-02-01", 1, "30", "30");
        seed("INV0002", "2024-02-02", 1, "40", "15");

        ListView estimates = openTab(1);
        assertEquals(Arrays.asList("EST0002", "EST0001"), column(estimates, R.id.row_inv_number));
        assertEquals(Arrays.asList("$20.00", "$10.00"), column(estimates, R.id.row_inv_amount));
        // Estimates show an empty status. Only invoices get Paid or Due text.
        assertEquals(Arrays.asList("", ""), column(estimates, R.id.row_inv_status));

        shadowOf(dashboard).clickMenuItem(R.id.action_sort);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        radio(sort.getWindow().getDecorView(), "Estimate Date").setChecked(true);
        radio(sort.getWindow().getDecorView(), "Asc").setChecked(true);
        sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("EST0002", "EST0001"), column(estimates, R.id.row_inv_number));
        // Stored yyyy-MM-dd dates are shown as dd-MMM-yyyy. Ascending date puts 2024-01-01 first.
        assertEquals(Arrays.asList("01-Jan-2024", "01-Mar-2024"), column(estimates, R.id.row_inv_date));
        // Position 1 is EST0001 after the ascending sort. Opening it fills the form's number field
        // with that number.
        shadowOf(estimates).performItemClick(1);
        idle();
        assertEquals("EST0001", ((TextView) dashboard.findViewById(R.id.invoice_no_field)).getText().toString());

        ListView invoices = openTab(0);
        assertEquals(Arrays.asList("INV0002", "INV0001"), column(invoices, R.id.row_inv_number));
        // Due is total minus paid: 40 - 15 = 25. The invoice with 30 paid of 30 shows Paid.
        assertEquals(Arrays.asList("Due $25.00", "Paid"), column(invoices, R.id.row_inv_status));
    }

    @Test
    public void backFromADocumentShowsTheListAtTheRowsLeft() {
        // Makes thirty estimates, EST0010 to EST0039, all with the same date.
        for (int i = 10; i < 40; i++) {
            seed("EST00" + i, "2024-01-01", 4, "10", "0");
        }
        ListView list = openTab(1);
        list.setSelection(12);
        idle();
        // The first child view is the row at position 12 after setSelection.
        list.performItemClick(list.getChildAt(0), 12, 0);
        idle();
        dashboard.onBackPressed();
        idle();

        list = dashboard.findViewById(R.id.listView);
        assertEquals(12, list.getFirstVisiblePosition());
        assertEquals(0, list.getScrollY());
        // Rows run EST0039 down from position 0, so position 12 holds 39 - 12 = EST0027, and the
        // list must come back showing it first.
        assertEquals("EST0027", column(list, R.id.row_inv_number).get(0));
    }

    @Test
    public void deleteAfterConfirmingRemovesTheDocumentAndItsRows() {
        seed("EST0001", "2024-01-01", 4, "10", "0");
        seed("EST0002", "2024-01-02", 4, "10", "0");
        // On an empty table the second seeded row gets inv_ID 2. Each dependent table gets one row
        // for it, so the delete must clear all four.
        db.execSQL("INSERT INTO invoice_items (inv_InvoiceID,inv_ItemName) VALUES (2,'Desk')");
        db.execSQL("INSERT INTO invoice_taxes (invt_InvoiceID,inv_TaxID) VALUES (2,1)");
        db.execSQL("INSERT INTO payments (pmt_InvoiceID,pmt_Date) VALUES (2,'2024-01-03')");
        db.execSQL("INSERT INTO invoice_signature (sign_InvoiceID,sign_Data) VALUES (2,'')");
        ListView list = openTab(1);

        // Row 0 is EST0002. Cancelling the first confirmation must keep both documents.
        contextItem(list, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, list.getAdapter().getCount());

        contextItem(list, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("EST0001"), column(list, R.id.row_inv_number));
        assertEquals(0, count("SELECT count(*) FROM invoice WHERE inv_ID=?", "2"));
        // The four counts are summed, so any dependent row left behind makes the sum non-zero.
        assertEquals(0, count("SELECT count(*) FROM invoice_items WHERE inv_InvoiceID=?", "2")
                + count("SELECT count(*) FROM invoice_taxes WHERE invt_InvoiceID=?", "2")
                + count("SELECT count(*) FROM payments WHERE pmt_InvoiceID=?", "2")
                + count("SELECT count(*) FROM invoice_signature WHERE sign_InvoiceID=?", "2"));
    }

    @Test
    public void duplicateMakesACopyWithANewNumber() {
        seed("INV0001", "2024-01-01", 1, "10", "0");
        db.execSQL("INSERT INTO invoice_items (inv_InvoiceID,inv_ItemName) VALUES (1,'Desk')");
        ListView list = openTab(0);

        contextItem(list, 0, 1);
        assertEquals("Invoice duplicated", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("INV0002", "INV0001"), column(list, R.id.row_inv_number));
        // The copy gets inv_ID 2 and carries the original's item line.
        assertEquals(1, count("SELECT count(*) FROM invoice_items WHERE inv_InvoiceID=?", "2"));
    }

    @Test
    public void duplicateIsRefusedAt50000DocumentsUnlessPurchased() {
        seed("EST0001", "2024-01-01", 4, "10", "0");
        // Rows of no list (status 9) that still count towards the limit.
        db.execSQL("WITH RECURSIVE n(x) AS (SELECT 2 UNION ALL SELECT x+1 FROM n WHERE x<50000)"
                + " INSERT INTO invoice (inv_Number,inv_Date,inv_Status) SELECT 'X'||x,'2024-01-01',9 FROM n");
        ListView list = openTab(1);

        contextItem(list, 0, 1);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Upgrade to PRO", ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
        // The refused duplicate added no row; the count is still 50,000.
        assertEquals(50000, count("SELECT count(*) FROM invoice WHERE inv_ID>?", "0"));

        ContentValues purchased = new ContentValues();
        purchased.put("VALUE", "2014846");
        String pkg = dashboard.getPackageName();
        // Stores the purchase preference through the app's preferences provider, under a path
        // built from the package name. After that, the same duplicate is let through.
        dashboard.getContentResolver().insert(Uri.parse("content://" + pkg + ".tray/preferences/" + pkg + "/ermfkdwsl"), purchased);
        contextItem(list, 0, 1);
        assertEquals(Arrays.asList("EST0002", "EST0001"), column(list, R.id.row_inv_number));
    }

    @Test
    public void anEmptyListShowsItsEmptyView() {
        // Only an invoice exists, so the Estimates tab has no rows and must show its empty view
        // instead of the list.
        seed("INV0001", "2024-01-01", 1, "10", "0");
        ListView list = openTab(1);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.empty_list_view).getVisibility());
        assertTrue(list.getVisibility() != View.VISIBLE);
    }
}
