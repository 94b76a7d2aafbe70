/*
 * Robolectric tests of the Dashboard's Settings tab and of the theme picker reached from a new
 * invoice. They cover notes, titles and number prefixes saved by button or by Back, the currency
 * choice, switching and editing taxes, the default theme, and yearly stats. Each test starts the
 * activity through open and drives it with clicks, Back and main-looper idling. It checks both the
 * screen and the settings, taxes or invoice tables through the static database helper. Lists are
 * laid out by hand so their row views exist before rows are read.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tordetia.Invoicecreator.Dashboard;
import com.tordetia.Invoicecreator.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.invoice.InvoiceUtils;
import app.invoice.ui.InvoiceDatabaseHelper;
import app.invoice2.AddInvoiceFragment;
import utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ActivityController<Dashboard> controller;
    private Dashboard dashboard;

    @After
    public void reset() {
        // Every test calls open, directly or through openNewInvoice, so controller is set here.
        // The static helper is closed and dropped so the next test isn't handed this one.
        controller.pause().stop().destroy();
        if (InvoiceDatabaseHelper.instance != null) InvoiceDatabaseHelper.instance.close();
        InvoiceDatabaseHelper.instance = null;
    }

    /** Starts the app on the Settings tab and taps the row, if any. */
    private void open(int row) {
        controller = Robolectric.buildActivity(Dashboard.class).setup();
        dashboard = controller.get();
        dashboard.tabHost.setCurrentTabByTag("settings");
        idle();
        // Row 0 means stopping on the Settings tab without tapping anything.
        if (row != 0) click(row);
    }

    /** Taps "add" on the Invoices tab. */
    private void openNewInvoice() {
        // Starts the app only when the test hasn't already.
        if (controller == null) open(0);
        dashboard.tabHost.setCurrentTabByTag("invoices");
        idle();
        click(R.id.addInvoiceButton);
    }

    private void click(int id) {
        dashboard.findViewById(id).performClick();
        idle();
    }

    private void back() {
        dashboard.onBackPressed();
        idle();
    }

    private EditText field(int id) {
        return dashboard.findViewById(id);
    }

    private String title() {
        return dashboard.getSupportActionBar().getTitle().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Goes through the running app's open database, so it works only after open.
     */
    private static void sql(String sql, Object... args) {
        InvoiceDatabaseHelper.instance.database.execSQL(sql, args);
    }

    private static String one(String sql) {
        // Reads the first column of the first row as text; SQLite turns numbers into text, so a
        // tax_Status of 0 gives "0".
        try (Cursor c = InvoiceDatabaseHelper.instance.database.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private ListView laidOut(int id) {
        ListView list = dashboard.findViewById(id);
        // A ListView creates row views only during layout, so without this getChildAt would find
        // none. measure(0, 0) passes unspecified specs, and the 1000 × 3000 box fits every row the
        // tests read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void notesAreSavedWithTheButtonAndWithBackButNotWhenUnchanged() {
        open(R.id.settings_notes_row);
        assertEquals("Invoice & Estimate Notes", title());
        // Back with nothing changed saves nothing, shows no toast and returns to the Settings
        // list.
        back();
        assertEquals(0, ShadowToast.shownToastCount());
        assertNotNull(dashboard.findViewById(R.id.settings_notes_row));

        click(R.id.settings_notes_row);
        field(R.id.edt_InvoiceNotes).setText(" Pay within 30 days ");
        click(R.id.btn_save_notes_settings);
        // The saved notes are trimmed, and the Save button closes the notes screen.
        assertEquals("Pay within 30 days", one("SELECT set_InvoiceNotes FROM settings"));
        assertNull(dashboard.findViewById(R.id.edt_InvoiceNotes));

        click(R.id.settings_notes_row);
        assertEquals("Pay within 30 days", field(R.id.edt_InvoiceNotes).getText().toString());
        field(R.id.edt_EstimateNotes).setText("Valid for 14 days");
        back();
        assertEquals("Valid for 14 days", one("SELECT set_EstimateNotes FROM settings"));
        // One toast comes from the Save button and one from the save done by Back.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titlesAreSavedWithTheButtonAndWithBack() {
        open(R.id.settings_title_row);
        // The invoice title starts as Invoice; the button save and the Back save together leave
        // both titles stored.
        assertEquals("Invoice", field(R.id.edt_InvTitle).getText().toString());
        field(R.id.edt_InvTitle).setText("Tax Invoice");
        click(R.id.btn_save_title_settings);
        click(R.id.settings_title_row);
        field(R.id.edt_EstTitle).setText("Quote");
        back();
        assertEquals("Tax Invoice", one("SELECT set_InvTitle FROM settings"));
        assertEquals("Quote", one("SELECT set_EstTitle FROM settings"));
        assertNotNull(dashboard.findViewById(R.id.settings_title_row));
    }

    @Test
    public void theNextDocumentsUseTheSavedPrefixes() {
        open(R.id.settings_prefix_row);
        assertEquals("Number Prefix", title());
        field(R.id.edt_inv_prefix).setText("A-");
        field(R.id.edt_est_prefix).setText("Q-");
        back();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        openNewInvoice();
        // The first invoice after the change takes the new prefix followed by 0001, and estimates
        // use their own prefix.
        assertEquals("A-0001", field(R.id.invoice_no_field).getText().toString());
        dashboard.tabHost.setCurrentTabByTag("estimates");
        idle();
        click(R.id.addInvoiceButton);
        assertEquals("Q-0001", field(R.id.invoice_no_field).getText().toString());
    }

    @Test
    public void aPickedCurrencyIsStoredAndAmountsShowItsSymbol() {
        open(R.id.settings_currency_row);
        ListView list = dashboard.findViewById(R.id.currency_list_view);
        assertEquals("USD ($)", list.getItemAtPosition(list.getCheckedItemPosition()));
        // Position 7 is EUR. Picking it updates the static AppUtils.currencySymbol and the
        // settings row at once, before Back.
        list.performItemClick(null, 7, 7);
        assertEquals("€", AppUtils.currencySymbol);
        assertEquals("EUR", one("SELECT set_CurrencyCode FROM settings"));
        back();

        // An 80.00 invoice dated 2024. On the stats screen, child 0 is its year heading and child
        // 1 its row, which shows the euro sign.
        sql("INSERT INTO invoice(inv_Type,inv_Date,inv_Status,inv_GrandTotal) VALUES (1,'2024-03-01',1,80)");
        click(R.id.settings_stats_row);
        assertEquals("€80.00", text(laidOut(R.id.stats_list).getChildAt(1), R.id.stats_row_amount));
    }

    @Test
    public void aTaxIsSwitchedOffAndOnFromTheList() {
        open(R.id.settings_taxes_row);
        assertEquals("Taxes", title());
        ListView list = laidOut(R.id.taxes_list);
        // Four tax rows, of which row 1 is VAT at 20%.
        assertEquals(4, list.getCount());
        assertEquals("VAT", text(list.getChildAt(1), R.id.tax_row_name));
        assertEquals("20%", text(list.getChildAt(1), R.id.tax_row_percentage));
        list.getChildAt(0).findViewById(R.id.tax_row_status).performClick();
        list.getChildAt(1).findViewById(R.id.tax_row_status).performClick();
        // Each switch tap writes the new status at once: tax 1 goes from on to off and tax 2 from
        // off to on.
        assertEquals("0", one("SELECT tax_Status FROM taxes WHERE tax_ID=1"));
        assertEquals("1", one("SELECT tax_Status FROM taxes WHERE tax_ID=2"));

        back();
        click(R.id.settings_taxes_row);
        list = laidOut(R.id.taxes_list);
        // Reopening the list shows the stored statuses on the switches.
        assertEquals(false, ((Switch) list.getChildAt(0).findViewById(R.id.tax_row_status)).isChecked());
        assertEquals(true, ((Switch) list.getChildAt(1).findViewById(R.id.tax_row_status)).isChecked());
    }

    @Test
    public void anEditedTaxIsSavedAndAnEmptyNameIsRefused() {
        open(R.id.settings_taxes_row);
        ListView list = laidOut(R.id.taxes_list);
        // Tapping row 1 opens the edit screen for tax_ID 2, VAT, with its percentage shown to two
        // decimals.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertEquals("Edit Tax", title());
        assertEquals("VAT", field(R.id.edt_tax_name).getText().toString());
        assertEquals("20.00", field(R.id.edt_tax_percentage).getText().toString());

        field(R.id.edt_tax_name).setText("  ");
        click(R.id.btn_save_tax_settings);
        // A name of only spaces is refused with an error on the field.
        assertEquals("Please enter the tax name", field(R.id.edt_tax_name).getError().toString());
        back();
        assertEquals("VAT", one("SELECT tax_Name FROM taxes WHERE tax_ID=2"));
        // Back after the refused Save leaves the row unchanged and shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        list = laidOut(R.id.taxes_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        field(R.id.edt_tax_name).setText("GST");
        field(R.id.edt_tax_percentage).setText("");
        ((Switch) dashboard.findViewById(R.id.sw_tax_status)).setChecked(true);
        click(R.id.btn_save_tax_settings);
        // An empty percentage is stored as 0.0, and the checked switch is stored as status 1.
        assertEquals("GST|0.0|1", one("SELECT tax_Name||'|'||tax_Percentage||'|'||tax_Status FROM taxes WHERE tax_ID=2"));
        assertEquals("GST", text(laidOut(R.id.taxes_list).getChildAt(1), R.id.tax_row_name));

        // after a refused Save, Back saves the name typed since
        list = laidOut(R.id.taxes_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        field(R.id.edt_tax_name).setText("");
        click(R.id.btn_save_tax_settings);
        field(R.id.edt_tax_name).setText("HST");
        back();
        // Back checks the name again and saves HST, the name typed after the refusal.
        assertEquals("HST", one("SELECT tax_Name FROM taxes WHERE tax_ID=2"));
    }

    @Test
    public void aThemeAppliedFromTheFormIsStoredInSettingsAndInTheForm() {
        openNewInvoice();
        click(R.id.theme_button);
        assertEquals("Invoice Theme", title());
        ViewPager pager = dashboard.findViewById(R.id.theme_pager);
        assertEquals(0, pager.getCurrentItem());
        // Four themes, with the pager opening on the stored default, which is 0 at first.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        shadowOf(dashboard).clickMenuItem(R.id.action_apply_theme);
        idle();
        // Applying page 2 stores it as the default theme, returns to the form and sets the form's
        // own inv_Theme.
        assertEquals("2", one("SELECT set_DefaultTheme FROM settings"));
        AddInvoiceFragment form = (AddInvoiceFragment) dashboard.getSupportFragmentManager()
                .findFragmentByTag("invoices").getChildFragmentManager().findFragmentByTag("add_invoice_tag");
        assertTrue(form.isVisible());
        assertEquals("2", form.invoiceData.get("inv_Theme"));

        click(R.id.theme_button);
        // The picker reopens on the theme just applied.
        assertEquals(2, ((ViewPager) dashboard.findViewById(R.id.theme_pager)).getCurrentItem());
    }

    /** Lets the preview thread finish and its page reach the WebView, then returns that page. */
    private String previewPage() throws InterruptedException {
        WebView web = dashboard.findViewById(R.id.theme_webview);
        // The preview is built on another thread, so the loop sleeps and idles up to 200 times 25
        // ms, 5 s in all, until the WebView turns visible.
        for (int i = 0; i < 200 && web.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.theme_loading_layout).getVisibility());
        // Returns the HTML last given to loadDataWithBaseURL.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theSpinnerOpensOnTheStoredThemeAndStoresAndPreviewsAPick() throws Exception {
        openNewInvoice();
        click(R.id.theme_button);
        Spinner spinner = dashboard.findViewById(R.id.theme_spinner);
        assertTrue(spinner.isShown());
        // Spinner position 0, Classic, matches stored theme 0 and previews with style1.css.
        assertEquals("Classic", spinner.getSelectedItem());
        assertEquals("0", one("SELECT set_DefaultTheme FROM settings"));
        assertTrue(previewPage().contains(InvoiceUtils.readAsset(dashboard, "style1.css")));

        spinner.setSelection(2);
        idle();
        // Picking position 2 stores it at once and previews with style3.css, the position plus
        // one.
        assertEquals("2", one("SELECT set_DefaultTheme FROM settings"));
        assertTrue(previewPage().contains(InvoiceUtils.readAsset(dashboard, "style3.css")));
    }

    @Test
    public void yearlyStatsShowEachYearWithInvoicesOrPaymentsAndTheEmptyViewWithout() {
        open(R.id.settings_stats_row);
        assertEquals("Yearly Stats", title());
        // With no invoices or payments, only the empty view shows.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.stats_report_empty_view).getVisibility());
        back();

        sql("INSERT INTO invoice(inv_ID,inv_Type,inv_Date,inv_Status,inv_GrandTotal,inv_TotalPaid,inv_ClientID) VALUES (1,1,'2023-05-01',1,100,40,7)");
        sql("INSERT INTO invoice(inv_ID,inv_Type,inv_Date,inv_Status,inv_GrandTotal,inv_TotalPaid,inv_ClientID) VALUES (2,1,'2023-09-01',1,50,0,7)");
        // a deleted invoice and an estimate count nowhere
        sql("INSERT INTO invoice(inv_ID,inv_Type,inv_Date,inv_Status,inv_GrandTotal) VALUES (3,1,'2023-10-01',9,500)");
        sql("INSERT INTO invoice(inv_ID,inv_Type,inv_Date,inv_Status,inv_GrandTotal) VALUES (4,4,'2022-10-01',1,500)");
        // One payment falls in 2023 and one in 2024.
        sql("INSERT INTO payments(pmt_InvoiceID,pmt_Date,pmt_Amount) VALUES (1,'2023-06-01',10),(1,'2024-01-15',30)");
        click(R.id.settings_stats_row);
        assertEquals(View.GONE, dashboard.findViewById(R.id.stats_report_empty_view).getVisibility());
        ListView list = laidOut(R.id.stats_list);
        // Newest year first, each year as a heading followed by its row: 2024, its row, 2023, its
        // row.
        assertEquals(4, list.getCount());
        assertEquals("2024", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("$30.00", text(list.getChildAt(1), R.id.stats_row_paid));
        // 2024 has a payment but no invoice dated in it.
        assertEquals("0", text(list.getChildAt(1), R.id.stats_row_invoices));
        assertEquals("2023", ((TextView) list.getChildAt(2)).getText().toString());
        View y2023 = list.getChildAt(3);
        // In 2023, invoices 1 and 2 of client 7 count as 2 invoices and 1 client, with 100 + 50 =
        // 150 billed. Paid 10 counts only the payment dated in 2023, while due 110 is 150 minus
        // the 40 of inv_TotalPaid.
        assertEquals("2|1|$150.00|$10.00|$110.00", text(y2023, R.id.stats_row_invoices) + "|" + text(y2023, R.id.stats_row_clients)
                + "|" + text(y2023, R.id.stats_row_amount) + "|" + text(y2023, R.id.stats_row_paid) + "|" + text(y2023, R.id.stats_row_due));
    }
}
