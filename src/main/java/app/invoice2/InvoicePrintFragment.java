/*
 * Shows the invoice file returned by InvoiceUtils.getInvoiceFile in a WebView, with a print option
 * in the action bar. Choosing print reports to the target fragment through onActivityResult and
 * then goes back. The options menu is enabled in onResume and disabled in onPause, so it appears
 * only while this fragment is resumed. printMode chooses between the invoice and receipt titles,
 * and content is expected to be set before the view is created.
 */
package app.invoice2;

import com.tordetia.Invoicecreator.R;
import android.os.Bundle;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import app.invoice.InvoiceUtils;
import app.invoice.ui2.BackPressListener;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import logging.Logger;
import utils.AppUtils;

import java.io.File;

public class InvoicePrintFragment extends Fragment implements BackPressListener {

    public AppCompatActivity activity;

    public WebView webView;
    public int printMode;
    public String content;

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_print_fragment, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invoice_print, null);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {

        // Handle item selection
        switch (menuItem.getItemId()) {

            case R.id.menu_print:
                Logger.log("InvoiceLog", "Print Item Selected");
                // Without a target fragment, the item does nothing but still consumes the event by
                // returning true.
                if (getTargetFragment() != null) {
                    // onBackPressed runs only when getActivity() returns non-null.
                    getTargetFragment().onActivityResult(1, 2099, null);
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }

                return true;


        }
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        setHasOptionsMenu(false);
    }

    @Override
    public final void onResume() {
        super.onResume();

        setHasOptionsMenu(true);

        String title = activity.getResources().getString(R.string.title_print_invoice);

        // Value 4 selects the receipt title; every other value keeps the invoice title.
        if (printMode == 4) {
            title = activity.getResources().getString(R.string.title_print_receipt);
        }

        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) actionBar.setTitle(title);
    }

    @Override
    public final boolean onBackPressed() {
        // Returns true and performs no save or cleanup.
        return true;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (AppCompatActivity) getActivity();
        webView = activity.findViewById(R.id.webView1);

        webView.setInitialScale(AppUtils.computeInitialScale(activity));
        webView.getSettings().setBuiltInZoomControls(true);

        webView.setBackgroundColor(Color.WHITE);
        File invoiceFile = InvoiceUtils.getInvoiceFile(activity);

        // The existence check is only logged; the URL below is loaded whether or not the file
        // exists.
        if (invoiceFile.exists()) {
            Logger.log("InvoiceLog", "File Exists");
        } else {
            Logger.log("InvoiceLog", "Not File Exists");
        }
        Logger.log("InvoiceLog", "File Path: " + invoiceFile.getAbsolutePath());
        // File access is enabled before loadUrl, so the file-scheme URL can be read.
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl("file:///" + invoiceFile.getAbsolutePath());

        setHasOptionsMenu(true);

        content.length();
    }

}
