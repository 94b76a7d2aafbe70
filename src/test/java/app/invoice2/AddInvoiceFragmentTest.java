/*
 * Drives the add-invoice form from the Dashboard's Invoices and Estimates tabs under Robolectric.
 * Each test opens a tab, taps its add button and fills the form through its dialogs and fields, or
 * adds item, payment and signature maps straight into the fragment. It then checks the numbering,
 * the shown totals, the saved rows, and the form reopened from the list. The database helper's
 * static instance is cleared before and after each test. Main-looper idling follows every UI step
 * so dialogs and recomputed totals are in place before they are read.
 */
package app.invoice2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.tordetia.Invoicecreator.Dashboard;
import com.tordetia.Invoicecreator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.invoice.ui.InvoiceDatabaseHelper;

/** The invoice and estimate form, opened from the Dashboard's Invoices and Estimates tabs. */
@RunWith(RobolectricTestRunner.class)
public class AddInvoiceFragmentTest {
    /**
     * Fragment tags indexed by tab number: 0 invoices, 1 estimates.
     */
    private static final String[] TABS = {"invoices", "estimates"};
    private SQLiteDatabase db;
    private Dashboard dashboard;
    /**
     * Tab of the latest newForm; form() uses it to find the right parent fragment.
     */
    private int tab;

    @Before
    public void open() {
        reset();
        db = InvoiceDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).database;
    }

    @After
    public void reset() {
        if (InvoiceDatabaseHelper.instance != null) InvoiceDatabaseHelper.instance.close();
        InvoiceDatabaseHelper.instance = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a tab (0 Invoices, 1 Estimates) and taps its add button. */
    private AddInvoiceFragment newForm(int tab) {
        // One Dashboard is reused for every newForm call within a test.
        if (dashboard == null) {
            dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        }
        this.tab = tab;
        dashboard.tabHost.setCurrentTab(tab);
        idle();
        click(R.id.addInvoiceButton);
        return form();
    }

    private AddInvoiceFragment form() {
        // The form is a child of the tab's fragment under "add_invoice_tag". This returns null
        // once the form has been closed, which the back test relies on.
        return (AddInvoiceFragment) dashboard.getSupportFragmentManager().findFragmentByTag(TABS[tab])
                .getChildFragmentManager().findFragmentByTag("add_invoice_tag");
    }

    private void click(int id) {
        dashboard.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) dashboard.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    private String one(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Depth-first search returning the first view of the given type, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Months are zero-based here, so (2024, 2, 10) shows as 10-Mar-2024.
     */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void dueTerms(int row) {
        click(R.id.due_terms_layout);
        ListView terms = ShadowDialog.getLatestDialog().findViewById(R.id.payment_duration_list_view);
        // Picks a due term by row. Row 4 adds 30 days (10-Mar to 09-Apr, stored as type 30), row 6
        // opens a date picker for a chosen date, and row 0 clears the due date.
        terms.performItemClick(null, row, row);
        idle();
    }

    private void shipping(String value) {
        click(R.id.shipping_layout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks the discount kind by its label ("Rate (%)" or "Amount") and saves the value. */
    private void discount(String kind, String value) {
        click(R.id.discount_layout);
        Spinner kinds = dashboard.findViewById(R.id.invoice_discount_spinner);
        // Matches the spinner item by its label. If nothing matches, the current selection stays.
        for (int i = 0; i < kinds.getCount(); i++) {
            if (kinds.getItemAtPosition(i).equals(kind)) kinds.setSelection(i);
        }
        type(R.id.invoice_discount_percent, value);
        click(R.id.invoice_discount_save_button);
    }

    private static HashMap line(String name, String price, String qty, String total, String taxable) {
        HashMap m = new HashMap();
        m.put("inv_ItemName", name);
        m.put("inv_ItemPrice", price);
        m.put("inv_ItemQuantity", qty);
        m.put("inv_ItemTotal", total);
        m.put("inv_Taxable", taxable);
        m.put("inv_ItemDiscount", "0");
        // Each line carries no discount of its own; the values are strings, as the form stores
        // them.
        m.put("inv_ItemDiscountType", "2");
        return m;
    }

    @Test
    public void newInvoiceAndEstimateGetTheNextNumberOfTheirTypeAndToday() {
        db.execSQL("INSERT INTO invoice (inv_Number,inv_Date,inv_Type) VALUES ('INV0004','2024-01-01',1)");
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());

        newForm(0);
        // An existing INV0004 makes the next invoice INV0005. With no estimates yet, numbering of
        // that type starts at EST0001.
        assertEquals("INV0005", text(R.id.invoice_no_field));
        assertEquals(today, text(R.id.date_value));
        assertEquals("Invoice Number", text(R.id.invoice_number_label));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.total_paid_layout).getVisibility());

        newForm(1);
        assertEquals("EST0001", text(R.id.invoice_no_field));
        assertEquals(today, text(R.id.date_value));
        assertEquals(View.GONE, dashboard.findViewById(R.id.total_paid_layout).getVisibility());
        // Estimates hide both the paid and the due-terms rows.
        assertEquals(View.GONE, dashboard.findViewById(R.id.due_terms_layout).getVisibility());
    }

    @Test
    public void filledInFormTotalsSavesIntoItsListAndReopensTheSame() {
        db.execSQL("UPDATE taxes SET tax_Percentage=5 WHERE tax_ID=1");
        // A second business makes position 1 of the bank spinner map to bus_ID 2, which is saved
        // as inv_CompanyID.
        db.execSQL("INSERT INTO business (bus_ID,bus_CompanyName) VALUES (2,'Second Co')");
        db.execSQL("INSERT INTO clients (client_Name) VALUES ('Acme')");
        AddInvoiceFragment form = newForm(0);
        type(R.id.po_field, "PO-7");

        click(R.id.client_layout);
        ListView clients = dashboard.findViewById(R.id.client_list_view);
        clients.performItemClick(clients.getChildAt(0), 0, 0);
        idle();
        assertEquals("Acme", text(R.id.client_name));

        click(R.id.date_layout);
        pickDate(2024, 2, 10);
        dueTerms(4);
        assertEquals("10-Mar-2024", text(R.id.date_value));
        assertEquals("09-Apr-2024", text(R.id.due_date_value));
        ((Spinner) dashboard.findViewById(R.id.bank_spinner)).setSelection(1);
        idle();

        // Lines, a payment and a signature as the items screens leave them in the form.
        form.items.add(line("Chair", "50", "2", "100", "1"));
        form.items.add(line("Desk", "50", "1", "50", "0"));
        HashMap payment = new HashMap();
        payment.put("pmt_Date", new Date());
        payment.put("pmt_Amount", "20");
        payment.put("pmt_Type", "1");
        form.payments.add(payment);
        form.invoiceData.put("key_inv_signature_base64", "c2lnbg==");

        discount("Rate (%)", "10");
        // taxRow0 is the first tax row, taken from tax 1, and this edit renames it GST at 7.5%.
        dashboard.findViewById(R.id.tax_list_container).findViewWithTag("taxRow0").performClick();
        idle();
        type(R.id.etv_tax_name, "GST");
        type(R.id.etv_tax_percent, "7.5");
        click(R.id.btn_save_tax);
        shipping("12.5");
        click(R.id.notes_layout);
        type(R.id.etv_invoice_notes, "Thanks");
        click(R.id.btn_save_invoice_notes);
        click(R.id.theme_button);
        ((ViewPager) dashboard.findViewById(R.id.theme_pager)).setCurrentItem(2);
        shadowOf(dashboard).clickMenuItem(R.id.action_apply_theme);
        idle();

        // 150 of items, 10% off (15), 7.5% on the discounted taxable 90 (6.75), shipping 12.50.
        String[] totals = {"$150.00", "Discount (10%)", "$15.00", "GST (7.5%)", "$6.75", "$12.50", "$154.25", "$20.00", "$134.25"};
        // The numeric ids 2000 and 3000 are the views holding the tax head and tax amount. Total
        // due is 154.25 - 20 paid = 134.25.
        int[] shown = {R.id.sub_total_value, R.id.discount_head, R.id.discount_value, 2000, 3000, R.id.shipping_value,
                R.id.grand_total_value, R.id.total_paid_value, R.id.invoice_total_due_value};
        for (int i = 0; i < shown.length; i++) assertEquals(totals[i], text(shown[i]));

        click(R.id.save_button);
        assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
        // The stored fields are: due type 30, company 2, client 1, discount type 2 for the rate
        // kind with value 10, shipping 12.5, grand total 154.25, paid 20, theme 2 and type 1 for
        // an invoice.
        assertEquals("INV0001|PO-7|2024-03-10|2024-04-09|30|2|1|2|10.0|12.5|154.25|20.0|Thanks|2|1",
                one("SELECT inv_Number||'|'||inv_PONumber||'|'||inv_Date||'|'||inv_DueDate||'|'||inv_DueDateType||'|'"
                        + "||inv_CompanyID||'|'||inv_ClientID||'|'||inv_DiscountType||'|'||inv_DiscountValue||'|'"
                        + "||inv_ShippingValue||'|'||inv_GrandTotal||'|'||inv_TotalPaid||'|'||inv_Notes||'|'||inv_Theme||'|'||inv_Type FROM invoice"));
        // inv_Order keeps the lines' list order from 0.
        assertEquals("Chair:100.0:0,Desk:50.0:1", one("SELECT group_concat(inv_ItemName||':'||inv_ItemTotal||':'||inv_Order) FROM invoice_items WHERE inv_InvoiceID=1"));
        assertEquals("GST:7.5", one("SELECT group_concat(invt_TaxName||':'||invt_TaxPercent) FROM invoice_taxes WHERE invt_InvoiceID=1"));
        assertEquals("20.0", one("SELECT group_concat(pmt_Amount) FROM payments WHERE pmt_InvoiceID=1"));
        assertEquals("c2lnbg==", one("SELECT sign_Data FROM invoice_signature WHERE sign_InvoiceID=1"));

        ListView list = dashboard.findViewById(R.id.listView);
        assertEquals("INV0001", ((TextView) list.getChildAt(0).findViewById(R.id.row_inv_number)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
        assertEquals("INV0001", text(R.id.invoice_no_field));
        assertEquals("PO-7 Acme 10-Mar-2024 09-Apr-2024 Chair Desk Thanks",
                text(R.id.po_field) + " " + text(R.id.client_name) + " " + text(R.id.date_value) + " " + text(R.id.due_date_value)
                        + " " + text(5000) + " " + text(5001) + " " + text(R.id.notes_value));
        // The reopened form must recompute the same totals from the stored rows.
        for (int i = 0; i < shown.length; i++) assertEquals(totals[i], text(shown[i]));
        assertEquals(1, ((Spinner) dashboard.findViewById(R.id.bank_spinner)).getSelectedItemPosition());
    }

    @Test
    public void aFixedDiscountSpreadsOverTheTaxablePartAndTheTotalRoundsHalfEven() {
        db.execSQL("UPDATE taxes SET tax_Percentage=10 WHERE tax_ID=1");
        AddInvoiceFragment form = newForm(0);
        form.items.add(line("Chair", "60.0625", "2", "120.125", "1"));
        form.items.add(line("Desk", "30", "1", "30", "0"));

        // The item sum 150.125 rounds half-even to 150.12 at the first step. A fixed 15 off is a
        // ratio of 0.09992, so the taxable 120.125 drops to 108.12211 and its 10% is 10.81221:
        // 150.12 - 15 + 10.81221 = 145.93.
        discount("Amount", "15");
        assertEquals("Discount ($)", text(R.id.discount_head));
        assertEquals("$10.81", text(3000));
        // inv_GrandTotal is kept as a two-decimal string.
        assertEquals("145.93", form.invoiceData.get("inv_GrandTotal"));
        assertEquals("$145.93", text(R.id.grand_total_value));

        // Row 6 opens the date picker. (2024, 5, 1) gives 01-Jun-2024.
        dueTerms(6);
        pickDate(2024, 5, 1);
        assertEquals("01-Jun-2024", text(R.id.due_date_value));
        dueTerms(0);
        assertEquals("No Due Date", text(R.id.due_date_value));
        // Choosing no due date removes the key instead of storing an empty value.
        assertFalse(form.invoiceData.containsKey("inv_DueDate"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onANarrowScreenTheButtonLabelsReadWholeAndTheItemButtonsLineUp() {
        newForm(0);
        for (int id : new int[] {R.id.preview_button, R.id.pdf_save_button, R.id.print_button, R.id.share_button, R.id.send_mail_button}) {
            Button button = dashboard.findViewById(id);
            assertEquals(button.getText().toString(), 1, button.getLayout().getLineCount());
        }
        View add = dashboard.findViewById(R.id.add_item_button);
        View search = dashboard.findViewById(R.id.search_item_button);
        // The add and search buttons must share the same top and bottom.
        assertEquals(add.getTop() + "-" + add.getBottom(), search.getTop() + "-" + search.getBottom());
    }

    @Test
    public void backWithChangesAsksAndAnEmptyNumberIsRefused() {
        newForm(0);
        // An untouched form closes on back without asking.
        dashboard.onBackPressed();
        idle();
        assertEquals(null, form());

        newForm(0);
        type(R.id.invoice_no_field, "A-1");
        dashboard.onBackPressed();
        idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Answering yes keeps the form open with the typed number intact.
        ask.findViewById(R.id.yes).performClick();
        idle();
        assertEquals("A-1", text(R.id.invoice_no_field));

        // A blank number is refused with a field error and no row is written.
        type(R.id.invoice_no_field, " ");
        click(R.id.save_button);
        assertEquals("Invoice number is required", ((EditText) dashboard.findViewById(R.id.invoice_no_field)).getError().toString());
        assertEquals("0", one("SELECT count(*) FROM invoice"));

        dashboard.onBackPressed();
        idle();
        // Answering no discards the form, and still nothing is saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        idle();
        assertEquals(null, form());
        assertEquals("0", one("SELECT count(*) FROM invoice"));
    }
}
