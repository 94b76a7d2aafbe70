/*
 * Seeds a fresh database with a business, a client and one invoice with two lines and a tax, then
 * drives the form's preview, save-as-PDF, share, print and mail buttons. It checks the generated
 * HTML page, the PDF file, the chooser intents and the print jobs recorded by PrintSpooler. The
 * Dashboard is built on the first openDocument call and reused, so a test may switch tabs.
 * Robolectric's WebView completes no page load, so finishLoading reports it to the form's client,
 * and only then do the PDF, share, print and mail paths go on.
 */
package app.invoice2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.invoice.InvoiceUtils;
import app.invoice.ui.InvoiceDatabaseHelper;

/**
 * Preview, PDF, share, print and mail of a document opened from the Invoices tab. PrintingWebView
 * stands in for Chromium's print adapter, and PrintSpooler for the missing system print service
 * (it records the job).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrintingWebView.class, PreviewTest.PrintSpooler.class})
public class PreviewTest {
    private Dashboard dashboard;

    @Implements(PrintManager.class)
    public static class PrintSpooler {
        /**
         * Job names from print calls, kept static so tests can read them; cleared in seed so each
         * test starts empty.
         */
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // A null adapter is marked in the name, so comparing the list also checks that an
            // adapter was passed; no PrintJob is returned.
            jobs.add(name + (adapter != null ? "" : " without adapter"));
            return null;
        }

        @Implementation
        protected List<PrintJob> getPrintJobs() {
            return new ArrayList<>();
        }
    }

    @Before
    public void seed() {
        // Closes any helper left in the static field, so the helper fetched below belongs to this
        // test's database.
        reset();
        // FileProvider keeps the roots it read in a static map; each test has its own files dir.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        PrintSpooler.jobs.clear();
        SQLiteDatabase db = InvoiceDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).database;
        db.execSQL("UPDATE business SET bus_CompanyName='Acme Ltd', bus_Email='acme@example.com'");
        // In the fresh database these rows get id 1, which the invoice's client id and the line
        // and tax rows' invoice id rely on.
        db.execSQL("INSERT INTO clients (client_Name,client_Email,client_Addr1) VALUES ('Jane Roe','jane@example.com','1 High St')");
        db.execSQL("INSERT INTO invoice (inv_Number,inv_Date,inv_ClientID,inv_SubTotal,inv_GrandTotal,inv_Theme,inv_Type)"
                + " VALUES ('INV0042','2024-05-01',1,50,55,1,1)");
        // Lines of 20 x 2 = 40 and 10 x 1 = 10 make the stored subtotal of 50; with the 10 percent
        // tax below, 5, the grand total is 55.
        db.execSQL("INSERT INTO invoice_items (inv_InvoiceID,inv_ItemName,inv_ItemPrice,inv_ItemQuantity,inv_ItemTotal)"
                + " VALUES (1,'Desk',20,2,40),(1,'Lamp',10,1,10)");
        db.execSQL("INSERT INTO invoice_taxes (invt_InvoiceID,inv_TaxID,invt_TaxName,invt_TaxPercent) VALUES (1,2,'VAT',10)");
    }

    @After
    public void reset() {
        if (InvoiceDatabaseHelper.instance != null) InvoiceDatabaseHelper.instance.close();
        InvoiceDatabaseHelper.instance = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app, opens the Invoices tab and taps the first document. */
    private void openDocument() {
        openDocument(0);
    }

    /** Starts the app once, opens the tab (0 Invoices, 1 Estimates) and taps its first document. */
    private void openDocument(int tab) {
        // Built only once per test, so a second call just switches tab and opens that tab's first
        // document.
        if (dashboard == null) {
            dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        }
        dashboard.tabHost.setCurrentTab(tab);
        idle();
        ListView list = dashboard.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
    }

    private void click(int id) {
        dashboard.findViewById(id).performClick();
        idle();
    }

    /** The form's hidden WebView finishes loading the page it was given, as Chromium reports it. */
    private WebView finishLoading() {
        ViewGroup container = dashboard.findViewById(R.id.preview_webview_container);
        // The last child is taken as the WebView the form added most recently.
        WebView web = (WebView) container.getChildAt(container.getChildCount() - 1);
        ShadowWebView shadow = shadowOf(web);
        // The end of loading is reported by hand with the URL the form gave, which is what the
        // form waits for before its PDF, share, print or mail step.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        idle();
        return web;
    }

    private File pdf() {
        // The PDF is expected in a folder under the files dir, named after the invoice number.
        return new File(dashboard.getFilesDir(), "Acme_Invoice/INV0042.pdf");
    }

    private Intent chooserTarget(String action) {
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        // The read grant lets the receiving app open the file's content URI.
        assertTrue((target.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return target;
    }

    private Uri pdfUri() {
        return Uri.parse("content://com.tordetia.Invoicecreator.provider/documents/Acme_Invoice/INV0042.pdf");
    }

    @Test
    public void previewShowsTheDocumentInItsTheme() throws Exception {
        openDocument();
        click(R.id.preview_button);
        WebView web = dashboard.findViewById(R.id.webView1);
        File page = InvoiceUtils.getInvoiceFile(dashboard);
        // The preview loads the generated page from its file, so the test reads that same file to
        // check its content.
        assertEquals("file:///" + page.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
        String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        // The Desk row shows 20.00 x 2 = 40.00, and the tax row 10 percent of the 50.00 subtotal;
        // with no payments the balance due equals the total, 55.00.
        for (String shown : new String[]{"<h1>Invoice</h1>", "No. INV0042", "Acme Ltd", "Jane Roe", "1 High St",
                "jane@example.com", "<td>Desk<div class=\"desc\"></div></td><td>$20.00</td><td>2</td><!----><td>$40.00</td>",
                "Lamp", "<td>VAT (10.0%)</td><td>$5.00</td>", "<td>Subtotal</td><td>$50.00</td>",
                "<td>Total</td><td>$55.00</td>", "<td>Balance Due</td><td>$55.00</td>", "h1{margin:0 0 6px;color:#2e7d32"}) {
            assertTrue(shown, html.contains(shown));
        }
        // Theme 1 (index2.html) has no sequence column, and nothing of the template is left over.
        assertFalse(html.contains("<th>#</th>"));
        // Block markers left as comments are allowed; any other ROW_ or BLOCK_ marker means a
        // placeholder was not filled.
        assertFalse(html.replaceAll("<!--<BLOCK_[A-Z_]+>-->", "").matches("(?s).*<(ROW|BLOCK)_.*"));
    }

    @Test
    public void everyThemeFillsEveryMarkerWithAndWithoutTheOptionalParts() throws Exception {
        SQLiteDatabase db = InvoiceDatabaseHelper.instance.database;
        // Fills every optional field and adds a signature, while the estimate below has no client,
        // lines or taxes, so each theme meets both cases.
        db.execSQL("UPDATE business SET bus_Phone='555',bus_Addr1='2 Low St',bus_Number='B9',bus_Logo='AAAA'");
        db.execSQL("UPDATE invoice SET inv_PONumber='PO7',inv_Notes='Thanks',inv_DueDate='2024-06-01',"
                + "inv_DiscountValue=5,inv_ShippingValue=3");
        db.execSQL("UPDATE invoice_items SET inv_ItemDiscount=1");
        db.execSQL("INSERT INTO invoice_signature (sign_InvoiceID,sign_Data) VALUES (1,'BBBB')");
        db.execSQL("INSERT INTO invoice (inv_Number,inv_Date,inv_Type) VALUES ('EST0001','2024-05-02',4)");
        for (int tab = 0; tab < 2; tab++) { // the invoice with every optional part, then a bare estimate
            openDocument(tab);
            AddInvoiceFragment form = (AddInvoiceFragment) dashboard.getSupportFragmentManager()
                    .findFragmentByTag(dashboard.tabHost.getCurrentTabTag()).getChildFragmentManager()
                    .findFragmentByTag("add_invoice_tag");
            for (int theme = 0; theme < 4; theme++) {
                // Each theme number is written into the form's data and the page regenerated
                // directly, without the buttons.
                form.invoiceData.put("inv_Theme", theme);
                assertTrue(form.saveInvoiceHtml());
                String html = new String(Files.readAllBytes(InvoiceUtils.getInvoiceFile(dashboard).toPath()),
                        StandardCharsets.UTF_8).replaceAll("<!--(<BLOCK_[A-Z_]+>)?-->", "");
                assertFalse(html, html.matches("(?s).*(<ROW_|<BLOCK_|<!--|-->).*"));
                // The totals row spans the item columns but the last two.
                Matcher span = Pattern.compile("colspan=\"(\\d)\"").matcher(html);
                assertTrue(span.find());
                // Splitting on <th> gives one more piece than there are header cells; with five
                // headers the first colspan must be 3. The pattern reads a single digit only.
                assertEquals(html.split("<th>").length - 1, Integer.parseInt(span.group(1)) + 2);
            }
        }
    }

    @Test
    public void saveAsPdfWritesTheFileNamedAfterTheNumber() throws Exception {
        openDocument();
        click(R.id.pdf_save_button);
        // The progress bar stays visible until the page has loaded.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.progressbar).getVisibility());
        finishLoading();
        // Read as ISO-8859-1 so each byte maps to one char and the text strings inside the PDF can
        // be searched.
        String saved = new String(Files.readAllBytes(pdf().toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(saved.startsWith("%PDF-") && saved.contains("(No. INV0042)") && saved.contains("(Total $55.00)"));
        assertEquals(View.GONE, dashboard.findViewById(R.id.progressbar).getVisibility());
        assertEquals("Saved INV0042.pdf", ShadowToast.getTextOfLatestToast());
        // After saving, a chooser offers to view the file through its content URI.
        assertEquals(pdfUri(), chooserTarget(Intent.ACTION_VIEW).getData());
    }

    @Test
    public void shareSendsThePdf() {
        openDocument();
        click(R.id.share_button);
        finishLoading();
        Intent send = chooserTarget(Intent.ACTION_SEND);
        assertEquals("application/pdf", send.getType());
        assertEquals(pdfUri(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Sharing renders the PDF without starting a print job.
        assertTrue(PrintSpooler.jobs.isEmpty());
    }

    @Test
    public void printFromThePreviewMenuStartsAPrintJob() {
        openDocument();
        click(R.id.preview_button);
        shadowOf(dashboard).clickMenuItem(R.id.menu_print);
        idle();
        // Back on the form, which presses print itself.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.progressbar).getVisibility());
        finishLoading();
        // Exactly one job, named invoice and with an adapter, and no other activity is started.
        assertEquals(java.util.Collections.singletonList("invoice"), PrintSpooler.jobs);
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(View.GONE, dashboard.findViewById(R.id.invoice_preview_progressbar).getVisibility());
    }

    @Test
    public void sendMailAddressesTheClientWithThePdf() {
        openDocument();
        click(R.id.send_mail_button);
        finishLoading();
        Intent mail = chooserTarget(Intent.ACTION_SEND);
        // The mail is addressed to the seeded client, its subject is the word Invoice and the
        // number, and it carries the PDF, which must be non-empty.
        assertArrayEquals(new String[]{"jane@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Invoice INV0042", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(pdfUri(), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(pdf().length() > 0);
        assertTrue(PrintSpooler.jobs.isEmpty());
    }

    @Test
    public void aDocumentWithoutANumberIsRefused() {
        openDocument();
        ((EditText) dashboard.findViewById(R.id.invoice_no_field)).setText("");
        // Preview, save and share are all refused the same way, with a toast and no progress bar.
        for (int button : new int[]{R.id.preview_button, R.id.pdf_save_button, R.id.share_button}) {
            click(button);
            assertEquals("Invoice number is required", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, dashboard.findViewById(R.id.progressbar).getVisibility());
        }
        // No preview screen was opened, the form's hidden WebView loaded nothing and no PDF was
        // written.
        assertNull(dashboard.findViewById(R.id.webView1));
        ViewGroup container = dashboard.findViewById(R.id.preview_webview_container);
        assertNull(shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl());
        assertFalse(pdf().exists());
    }
}
