/*
 * Produces the theme screen's preview page by filling a theme's HTML template in three passes: it
 * inlines the stylesheet, cuts out the optional blocks, then swaps each placeholder for sample
 * text. Reading the template and the string work run in run() on the calling thread. Only the
 * WebView calls are posted back to the view's thread, since WebView must be touched from its UI
 * thread. The page loads against the asset folder as base URL, so relative links in the template
 * resolve to assets.
 */
package app.cache;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.tordetia.Invoicecreator.R;

import java.io.IOException;
import java.util.Date;

import app.invoice.InvoiceUtils;
import app.settings.ThemeFragment;
import utils.AppUtils;

/**
 * Builds the sample document of one theme (1-based: assets index{N}.html with style{N}.css
 * inlined) off the UI thread, then shows it in the preview WebView and hides the loading panel.
 * mode is the kind of preview; 5, the theme screen's, is the only one.
 */
public class ThemePreviewTask implements Runnable {
    public final int themeNumber;
    public final int mode;
    public final ThemeFragment owner;
    public final WebView webView;

    public ThemePreviewTask(int themeNumber, int mode, ThemeFragment owner, WebView webView) {
        this.themeNumber = themeNumber;
        this.mode = mode;
        this.owner = owner;
        this.webView = webView;
    }

    @Override
    public void run() {
        Context context = webView.getContext();
        String html;
        try {
            html = InvoiceUtils.readAsset(context, "index" + themeNumber + ".html");
            html = InvoiceUtils.replaceBlock("<style>", "</style>", html,
                    "<style>" + InvoiceUtils.readAsset(context, "style" + themeNumber + ".css") + "</style>");
        } catch (IOException e) {
            // A missing asset leaves an empty page, which still passes through the replacements
            // and loads blank.
            html = "";
        }
        // The sample has no images, no item discount, no general discount and no shipping.
        for (String block : new String[]{"COMPANY_LOGO", "INVOICE_SIGN", "ITEM_DISCOUNT_HEAD", "ITEM_DISCOUNT_BODY",
                "GENERAL_DISCOUNT", "SHIPPING"}) {
            html = InvoiceUtils.replaceBlock("<BLOCK_" + block + "_START>", "<BLOCK_" + block + "_END>", html, "");
        }
        // Today's date fills both the invoice date and the due date.
        String date = AppUtils.formatDisplayDate(new Date());
        // The second theme (like the form's theme 1) has one item column less.
        String[] sample = {
                "<ROW_TRANS_TYPE_VALUE>", "Invoice", "<ROW_INVOICE_NUMBER_VALUE>", "INV0001",
                "<ROW_INV_DATE_VALUE>", date, "<ROW_INV_DUE_DATE_VALUE>", date, "<ROW_PO_NUMBER_VALUE>", "PO-100",
                "<ROW_COMPANY_NAME_VALUE>", "Your Company", "<ROW_COMPANY_EMAIL_VALUE>", "mail@example.com",
                "<ROW_COMPANY_PHONE_VALUE>", "555-0100", "<ROW_COMPANY_ADDRESS_VALUE>", "1 Main Street",
                "<ROW_BUSINESS_NUMBER_VALUE>", "No. 123456", "<ROW_CLIENT_NAME_VALUE>", "Client Name",
                "<ROW_CLIENT_EMAIL_VALUE>", "client@example.com", "<ROW_CLIENT_ADDRESS_VALUE>", "2 High Street",
                "<ROW_ITEM_SEQUENCE_VALUE>", "1", "<ROW_ITEM_NAME_VALUE>", "Sample item",
                "<ROW_ITEM_DESCRIPTION_VALUE>", "Description", "<ROW_ITEM_PRICE_VALUE>", AppUtils.formatAmount(100),
                "<ROW_ITEM_QTY_VALUE>", "2", "<ROW_ITEM_TOTAL_VALUE>", AppUtils.formatAmount(200),
                "<ROW_ITEM_COLSPAN_VALUE>", themeNumber == 2 ? "2" : "3",
                "<ROW_SUBTOTAL_VALUE>", AppUtils.formatAmount(200), "<ROW_GENRAL_TAX_HEAD>", "Tax (5.0%)",
                "<ROW_GENRAL_TAX_VALUE>", AppUtils.formatAmount(10), "<ROW_GRANDTOTAL_VALUE>", AppUtils.formatAmount(210),
                "<ROW_TOTAL_PAID_VALUE>", AppUtils.formatAmount(100), "<ROW_TOTAL_DUE_VALUE>", AppUtils.formatAmount(110),
                "<ROW_INVOICE_NOTES_VALUE>", "Thank you for your business."
        };
        // sample holds placeholder/value pairs, so it must keep an even length: the step of 2
        // reads the key at i and the value at i+1, and an odd length would throw at the last key.
        // The figures agree: 100 × 2 = 200, 5% tax 10, total 210, and 110 due after 100 paid.
        for (int i = 0; i < sample.length; i += 2) {
            html = html.replace(sample[i], sample[i + 1]);
        }
        // Copied to a final local so the posted Runnable can capture it.
        final String page = html;
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "UTF-8", null);
                webView.setVisibility(View.VISIBLE);
                // getActivity() is null once the fragment has detached; the page still loads then,
                // but the loading panel is left alone.
                Activity activity = owner.getActivity();
                if (activity != null) {
                    activity.findViewById(R.id.theme_loading_layout).setVisibility(View.GONE);
                }
            }
        });
    }
}
