/*
 * Loads a statement page written to local storage into a WebView and lets the user export it.
 * onActivityCreated points the WebView at the file and attaches a PrintPageClient, which reports
 * back through onPageLoaded so the progress bar can be hidden. The send item passes that same
 * WebView to PrintPageClient.writePdf, with a PendingActionHandler for the next step. The menu
 * exists only while the fragment is resumed, because onResume turns it on and onPause turns it
 * off.
 */
package app.invoice3;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tordetia.Invoicecreator.R;

import java.io.File;

import app.connection.PendingActionHandler;
import app.invoice2.PrintPageClient;

/**
 * Shows the statement page StatementFragment wrote to files/ACME_Invoice/statement.html; the
 * progress bar goes once the page has loaded. Its menu sends the page as a PDF to the client.
 */
public class PreviewFragment extends Fragment {
    public String companyName;
    public String clientEmail;
    public WebView webView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from the container are applied.
        return inflater.inflate(R.layout.fragment_statement_preview, null);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.statement_preview_menu, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any other item returns false, so the activity or other fragments can handle it.
        if (menuItem.getItemId() != R.id.send_mail_button) {
            return false;
        }
        // webView is assigned only in onActivityCreated, so this relies on that method having
        // already run. The PDF goes into the same folder as the HTML page.
        PrintPageClient.writePdf(webView, getString(R.string.app_name), new File(getActivity().getFilesDir(), "ACME_Invoice"),
                "statement.pdf", new PendingActionHandler(3, this));
        return true;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        webView = activity.findViewById(R.id.statement_preview_webview);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new PrintPageClient(1, this));
        File statementFile = new File(new File(activity.getFilesDir(), "ACME_Invoice"), "statement.html");
        webView.loadUrl("file://" + statementFile.getAbsolutePath());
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
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.tital_stmt_fragment);
        }
    }

    public void onPageLoaded(boolean loaded) {
        Activity activity = getActivity();
        // A load callback that arrives after the fragment has detached finds no activity and is
        // ignored. A false result leaves the progress bar showing.
        if (activity == null || !loaded) {
            return;
        }
        activity.findViewById(R.id.statement_preview_progressbar).setVisibility(View.GONE);
    }
}
