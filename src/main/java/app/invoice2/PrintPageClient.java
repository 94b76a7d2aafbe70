/*
 * WebView client that acts once a page has loaded. For kind 0 it writes an add-invoice page to a
 * PDF and, for pending action 4, also sends it to the system print service. For other kinds it
 * tells a PreviewFragment the page loaded. writePdf can also be called on its own with any loaded
 * WebView.
 */
package app.invoice2;

import com.tordetia.Invoicecreator.R;
import android.content.Context;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import java.io.File;

import app.invoice3.PreviewFragment;
import network.cache.CacheStore;
import pdf.PdfLayoutCallback;

public final class PrintPageClient extends WebViewClient {
	public final int kind;
	public final Fragment fragment;

	public PrintPageClient(int kind, Fragment fragment) {
		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// Every path returns false, so the WebView loads each URL itself.
		switch (kind) {
			case 0: {
				System.out.println("hello");

				return false;
			}
		}
		return false;
	}

	/**
	 * Writes the page webView has loaded to path/pdfName, on A4 at 600 dpi with no margins, then
	 * tells callback with the file as the message's obj.
	 */
	public static void writePdf(WebView webView, String jobName, File path, String pdfName, Handler.Callback callback) {
		PrintAttributes attrs = new PrintAttributes.Builder().
				setMediaSize(PrintAttributes.MediaSize.ISO_A4).
				setResolution(new PrintAttributes.
						Resolution("pdf", "pdf", 600, 600)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).
				build();

		CacheStore pda = new CacheStore(attrs, callback);
		PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
		// onLayout is called directly, with no old attributes, cancellation signal or extras.
		// PdfLayoutCallback receives the adapter, the directory and the file name.
		printAdapter.onLayout(null, attrs, null, new PdfLayoutCallback(pda, printAdapter, path, pdfName), null);
	}

	@Override
	public final void onPageFinished(WebView webView, String url) {
		switch (kind) {
			case 0: {
				AddInvoiceFragment form = (AddInvoiceFragment) this.fragment;
				// Pending actions 1 to 4 write the loaded page to a PDF in the app's files directory.
				if (form.pendingAction == 4 || form.pendingAction == 1
						|| form.pendingAction == 2 || form.pendingAction == 3) {
					String pdfName = form.getPdfFileName();
					String jobName = form.getString(R.string.app_name);

					// The PDF goes into a fixed subdirectory of the app's private files directory,
					// under the name from getPdfFileName.
					File path = new File(form.activity.getFilesDir(), "Acme_Invoice");

					writePdf(webView, jobName, path, pdfName, form.pdfHandler);
				}

				//Print
				if (form.pendingAction == 4) {
					// Action 4 also prints, using previewWebView rather than the webView passed in
					// and default print attributes, then hides the preview progress bar.
					PrintManager manager = (PrintManager) form.activity.getSystemService(Context.PRINT_SERVICE);
					PrintDocumentAdapter printAdapter =
							form.previewWebView.createPrintDocumentAdapter("invoice");

					PrintJob printJob = manager.print("invoice", printAdapter,
							new PrintAttributes.Builder().build());

					manager.getPrintJobs().add(printJob);
					ProgressBar progressBar = form.activity.findViewById(R.id.invoice_preview_progressbar);
					progressBar.setVisibility(View.GONE);
				}

				break;
			}
			default: {
				((PreviewFragment) this.fragment).onPageLoaded(true);
				break;
			}
		}
	}
}
