package app.invoice2;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.r_2;
import app.invoice.InvoiceUtils;
import app.invoice.ui2.BackPressListener;
import compat.ActionBarController;
import compat.HostActivity;
import logging.Logger2;
import utils.AppUtils;

import java.io.File;

/**
 * Shows the generated invoice file in a WebView. printMode 4 shows the receipt title instead of
 * the invoice title.
 */
public class InvoicePrintFragment extends r_2 implements BackPressListener {

    public HostActivity activity;

    public WebView webView;
    public int printMode;
    public String content;

    @Override
    public final void C(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_print_fragment, menu);
    }

    @Override
    public final View D(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_invoice_print, null);
    }

    @Override
    public final boolean I(MenuItem menuItem) {

        // Handle item selection
        switch (menuItem.getItemId()) {

            case R.id.menu_print:
                Logger2.debug("InvoiceLog", "Print Item Selected");
                if (q(true) != null) {
                    // onBackPressed runs only when j() returns non-null.
                    q(true).x(1, 2099, null);
                    if (j() != null) {
                        j().onBackPressed();
                    }
                }

                return true;


        }
        return false;
    }

    @Override
    public final void J() {
        F = true;
        X(false);
    }

    @Override
    public final void L() {
        F = true;

        X(true);

        String s = activity.getResources().getString(R.string.title_print_invoice);

        if (printMode == 4) {
            s = activity.getResources().getString(R.string.title_print_receipt);
        }

        ActionBarController b = activity.getActionBarController();

        if (b != null) b.setTitle(s);
    }

    @Override
    public final boolean onBackPressed2() {
        return true;
    }

    @Override
    public final void w() {
        F = true;

        activity = j();
        webView = (WebView) activity.findViewById(R.id.webView1);

        webView.setInitialScale(AppUtils.computeInitialScale(activity));
        webView.getSettings().setBuiltInZoomControls(true);

        webView.setBackgroundColor(Color.WHITE);
        File invoiceFile = InvoiceUtils.getInvoiceFile(activity);

        // The result is only logged; loadUrl runs whether or not the file exists.
        if (invoiceFile.exists()) {
            Logger2.debug("InvoiceLog", "File Exists");
        } else {
            Logger2.debug("InvoiceLog", "Not File Exists");
        }
        Logger2.debug("InvoiceLog", "File Path: " + invoiceFile.getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl("file:///" + invoiceFile.getAbsolutePath());

        X(true);

        // content must be non-null by this point, or this throws; its length is not used.
        content.length();
    }

}
