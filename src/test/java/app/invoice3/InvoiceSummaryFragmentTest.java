/*
 * Robolectric tests of a client's summary on the Dashboard's Clients tab. They cover balances and
 * ageing per company, the client's invoice list, an email to the client, and statements rendered
 * to HTML and sent as PDF. Each test starts the activity, adds a second company and the client Ann
 * to the app's database, and inserts invoices straight through SQL. It then drives the UI with
 * clicks and main-looper idling. The database helper is a static singleton, so reset closes and
 * drops it after every test to keep tests apart.
 */
package app.invoice3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.tordetia.Invoicecreator.Dashboard;
import com.tordetia.Invoicecreator.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;
import java.util.Scanner;

import app.client.ui.InvoiceListFragment;
import app.invoice2.PrintingWebView;
import app.invoice.ui.InvoiceDatabaseHelper;
import utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class InvoiceSummaryFragmentTest {
    private ActivityController<Dashboard> controller;
    private Dashboard dashboard;

    @After
    public void reset() {
        // The controller is null only when a test fails before start(). Clearing the static
        // instance keeps the next test from being handed this test's closed helper.
        if (controller != null) controller.pause().stop().destroy();
        if (InvoiceDatabaseHelper.instance != null) InvoiceDatabaseHelper.instance.close();
        InvoiceDatabaseHelper.instance = null;
    }

    /**
     * Runs every task due on the main looper, so clicks and fragment transactions finish before
     * the next assertion.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private void click(int id) {
        dashboard.findViewById(id).performClick();
        idle();
    }

    private String text(int id) { return ((TextView) dashboard.findViewById(id)).getText().toString(); }

    private static String daysAgo(int days) {
        // Dates relative to today keep each invoice in the same ageing bucket whatever day the
        // tests run.
        return AppUtils.toDbDate(AppUtils.dueDateFrom(-days, new Date()));
    }

    /** Client Ann of Acme (company 1) and Beta (company 2). */
    private SQLiteDatabase start() {
        controller = Robolectric.buildActivity(Dashboard.class).setup();
        dashboard = controller.get();
        SQLiteDatabase db = InvoiceDatabaseHelper.getInstance(dashboard).database;
        // The existing business row becomes Acme, and Beta is added as id 2 for the per-company
        // checks.
        db.execSQL("UPDATE business SET bus_CompanyName='Acme', bus_Email='acme@example.com'");
        db.execSQL("INSERT INTO business(bus_ID,bus_CompanyName) VALUES (2,'Beta')");
        // Ann, the first client row, must get id 1, which invoice() writes into inv_ClientID.
        db.execSQL("INSERT INTO clients(client_Name,client_Email) VALUES ('Ann','ann@example.com')");
        return db;
    }

    /** Clients tab, then a tap on Ann. */
    private void openAnnsSummary() {
        dashboard.tabHost.setCurrentTabByTag("clients");
        idle();
        shadowOf((ListView) dashboard.findViewById(R.id.client_list_view)).performItemClick(0);
        idle();
    }

    private FragmentManager tab() {
        // Screens opened from the client list live in the child fragment manager of the fragment
        // tagged clients.
        return dashboard.getSupportFragmentManager().findFragmentByTag("clients").getChildFragmentManager();
    }

    private static void invoice(SQLiteDatabase db, String number, String date, int dueType, int company,
                                double total, double paid, int type) {
        // Every row belongs to client 1. The tests use type 1 for invoices and type 4 for the EST
        // estimates.
        db.execSQL("INSERT INTO invoice(inv_Number,inv_Date,inv_DueDateType,inv_ClientID,inv_CompanyID,"
                + "inv_GrandTotal,inv_TotalPaid,inv_Type) VALUES (?,?,?,1,?,?,?,?)",
                new Object[]{number, date, dueType, company, total, paid, type});
    }

    @Test
    public void summaryShowsTheTotalsPerCompany() {
        SQLiteDatabase db = start();
        invoice(db, "INV-1", daysAgo(100), 0, 1, 100, 40, 1);
        invoice(db, "INV-2", daysAgo(10), -1, 1, 50, 0, 1);
        invoice(db, "INV-3", daysAgo(45), 0, 1, 30, 30, 1);
        invoice(db, "EST-1", daysAgo(45), 0, 1, 80, 0, 4);
        invoice(db, "INV-4", daysAgo(45), 0, 2, 70, 0, 1);
        openAnnsSummary();

        assertEquals("Ann", text(R.id.businessName));
        // Acme's 110 is INV-1's 60 (100 − 40) plus INV-2's 50. The paid-off INV-3, the estimate
        // and Beta's INV-4 add nothing.
        assertEquals("$110.00", text(R.id.TotalBalanceDue));
        assertEquals("$60.00", text(R.id.currentDue));
        assertEquals("$50.00", text(R.id.invoices_due_amount));
        assertEquals("1", text(R.id.invoices_due_count));
        // INV-1, 100 days old, puts its 60 in the ninety-plus bucket.
        assertEquals("$60.00", text(R.id.invoices_ninety_plus_due_amount));

        ((Spinner) dashboard.findViewById(R.id.spinnerCompanySelector)).setSelection(1);
        idle();
        // Spinner position 1 is Beta, whose only row, INV-4, is 45 days old and lands in the 30–60
        // bucket.
        assertEquals("$70.00", text(R.id.TotalBalanceDue));
        assertEquals("$70.00", text(R.id.invoices_thirty_sixty_due_amount));
    }

    @Test
    public void summaryOpensWithZeroBalanceWhenNoCompanyIsActive() {
        // Every business is marked inactive, yet the summary still opens for Ann with a zero
        // balance.
        start().execSQL("UPDATE business SET bus_Status=0");
        openAnnsSummary();
        assertEquals("Ann", text(R.id.businessName));
        assertEquals("$0.00", text(R.id.TotalBalanceDue));
    }

    @Test
    public void listInvoicesOpensTheInvoiceListOfClientAndCompany() {
        SQLiteDatabase db = start();
        invoice(db, "INV-1", daysAgo(1), 0, 1, 100, 0, 1);
        invoice(db, "INV-1", daysAgo(2), 0, 1, 100, 0, 1);
        invoice(db, "INV-2", daysAgo(1), 0, 2, 100, 0, 1);
        invoice(db, "EST-1", daysAgo(1), 0, 1, 100, 0, 4);
        // A row of client 2 with most columns left at their defaults must not show up.
        db.execSQL("INSERT INTO invoice(inv_Number,inv_Date,inv_ClientID) VALUES ('INV-3','2024-01-01',2)");
        openAnnsSummary();
        click(R.id.listInvoices);
        InvoiceListFragment list = (InvoiceListFragment) tab().findFragmentByTag("list_invoices");
        // Only Ann's two type-1 rows for Acme remain: INV-2 is Beta's, EST-1 is an estimate and
        // INV-3 belongs to another client.
        assertEquals(2, list.invoices.size());
        // Both remaining rows are numbered INV-1, so index 1 holds INV-1 whichever date sorts
        // first.
        assertEquals("INV-1", ((Map) list.invoices.get(1)).get("inv_Number"));
        ListView rows = dashboard.findViewById(R.id.listView);
        assertEquals("Ann", ((TextView) rows.getChildAt(0).findViewById(R.id.row_inv_client)).getText().toString());
    }

    @Test
    public void emailButtonWritesToTheClient() {
        start();
        openAnnsSummary();
        click(R.id.emailButton);
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("ann@example.com", mail.getData().getSchemeSpecificPart());
    }

    private void pickDate(int row, int year, int month, int day) {
        click(row);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 is January and month 2 is March.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String statement() throws Exception {
        // The statement page is read from the app's files dir, in the folder the preview URL ends
        // with.
        File file = new File(new File(dashboard.getFilesDir(), "ACME_Invoice"), "statement.html");
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void statementOfAPeriodListsItsInvoicesAndPayments() throws Exception {
        SQLiteDatabase db = start();
        openAnnsSummary();
        invoice(db, "INV-OLD", "2023-12-31", 0, 1, 10, 0, 1);
        invoice(db, "INV-A", "2024-01-10", 0, 1, 100, 40, 1);
        invoice(db, "INV-B", "2024-03-31", -1, 1, 200, 200, 1);
        // In the fresh table, INV-OLD, INV-A and INV-B get ids 1, 2 and 3, so the payments belong
        // to INV-A and INV-B.
        db.execSQL("INSERT INTO payments(pmt_InvoiceID,pmt_Date,pmt_Amount) VALUES (2,'2024-01-20',40),(3,'2024-04-02',200)");
        click(R.id.createStatement);
        assertEquals("Ann", text(R.id.main_frag_title));
        assertEquals("Acme", text(R.id.main_frag_subtitle));
        // The period runs from 1 Jan to 31 Mar 2024. INV-B, dated on the last day, falls inside
        // it, and INV-OLD, one day early, does not.
        pickDate(R.id.statement_layout_from_date, 2024, 0, 1);
        pickDate(R.id.statement_layout_to_date, 2024, 2, 31);
        // This is the one step missing from the later test where a fully paid invoice is left out;
        // here INV-B, paid 200 of 200, appears.
        click(R.id.main_menu_data_layout001);
        click(R.id.nime_lov_btn003);

        PreviewFragment preview = (PreviewFragment) tab().findFragmentByTag("preview_statement_tag");
        assertTrue(shadowOf(preview.webView).getLastLoadedUrl().endsWith("/files/ACME_Invoice/statement.html"));
        String page = statement();
        assertTrue(page.contains("<td>10-Jan-24</td><td>INV-A</td><td>Due 10-Jan-2024"));
        assertTrue(page.contains("<td>$100.00</td><td>$40.00</td><td>$60.00</td>"));
        // Due type -1 is printed as No Due Date, followed by an empty comment in the markup.
        assertTrue(page.contains("<td>INV-B</td><td>No Due Date<!----></td><td>$200.00</td><td>$200.00</td><td>$0.00</td>"));
        // Totals row: 100 + 200 billed, 40 + 200 paid, 60 + 0 due.
        assertTrue(page.contains("<td>$300.00</td><td>$240.00</td><td>$60.00</td>"));
        assertFalse(page.contains("INV-OLD"));
    }

    @Test
    @Config(shadows = PrintingWebView.class)
    public void statementPreviewSendsThePdfToTheClient() throws Exception {
        // FileProvider keeps the roots it read in a static map; each test has its own files dir.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        invoice(start(), "INV-A", daysAgo(5), 0, 1, 100, 40, 1);
        openAnnsSummary();
        click(R.id.createStatement);
        click(R.id.nime_lov_btn003);
        // The PDF checked below has to come from PrintingWebView's adapter, since the stock shadow
        // has none.
        shadowOf(dashboard).clickMenuItem(R.id.send_mail_button);
        idle();
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"ann@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Statement from Acme", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri pdf = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.tordetia.Invoicecreator.provider/documents/ACME_Invoice/statement.pdf", pdf.toString());
        // ISO-8859-1 maps each PDF byte to one character, and the \A delimiter makes next() return
        // the whole stream.
        try (Scanner in = new Scanner(dashboard.getContentResolver().openInputStream(pdf), "ISO-8859-1")) {
            String text = in.useDelimiter("\\A").next();
            // INV-A and Ann reach the PDF only as text lines the shadow pulled from the statement
            // page.
            assertTrue(text.startsWith("%PDF-") && text.contains("INV-A") && text.contains("Ann"));
        }
    }

    @Test
    public void statementLeavesOutPaidInvoicesUnlessAskedAndRefusesAReversedPeriod() throws Exception {
        SQLiteDatabase db = start();
        openAnnsSummary();
        // INV-A still owes 60, while INV-B is paid in full.
        invoice(db, "INV-A", daysAgo(5), 0, 1, 100, 40, 1);
        invoice(db, "INV-B", daysAgo(5), 0, 1, 200, 200, 1);
        click(R.id.createStatement);
        click(R.id.nime_lov_btn003);
        String page = statement();
        assertTrue(page.contains("INV-A"));
        assertFalse(page.contains("INV-B"));
        dashboard.onBackPressed();
        idle();

        // A From date in 2030 lies after the To date, making the period reversed.
        pickDate(R.id.statement_layout_from_date, 2030, 0, 1);
        click(R.id.nime_lov_btn003);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(tab().findFragmentByTag("preview_statement_tag"));
    }
}
