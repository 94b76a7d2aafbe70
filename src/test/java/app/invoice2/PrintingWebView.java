/*
 * Gives Robolectric's WebView a print adapter for tests. The adapter reads the HTML file the
 * WebView last loaded, flattens it to text lines and writes them through pdf() as a one-page PDF.
 * Layout finishes at once. The write callback is posted to the main looper, so it runs only when
 * the test idles that looper.
 */
package app.invoice2;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Robolectric's WebView renders nothing and has no print adapter. This shadow stands in for
 * Chromium's: it answers the layout and writes a one-page PDF holding the text of the page the
 * WebView loaded, a line per row or block.
 */
@Implements(WebView.class)
public class PrintingWebView extends ShadowWebView {
    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(String name) {
        String path = getLastLoadedUrl().replaceFirst("^file:/+", "/");
        return new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes old, PrintAttributes attrs, CancellationSignal signal,
                                 LayoutResultCallback callback, Bundle extras) {
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(name).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor out, CancellationSignal signal,
                                WriteResultCallback callback) {
                try {
                    String html = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
                    new FileOutputStream(out.getFileDescriptor()).write(pdf(html));
                } catch (IOException e) {
                    // A failed read or write fails the test outright.
                    throw new AssertionError(e);
                }
                new Handler(Looper.getMainLooper()).post(() -> callback.onWriteFinished(pages));
            }
        };
    }

    static byte[] pdf(String html) {
        // Style blocks and comments are dropped first. Then row, block and heading ends and br
        // become line breaks, and other tags become spaces. For example,
        // <tr><td>INV-A</td><td>$40.00</td></tr> yields the line INV-A $40.00 once trimmed.
        String text = html.replaceAll("(?s)<style.*?</style>|<!--.*?-->", "")
                .replaceAll("(?i)</(tr|p|div|h\\d|table)>|<br ?/?>", "\n").replaceAll("<[^>]*>", " ");
        // Sets Helvetica at 9 points with 11-point leading, starting near the top left of an A4
        // page. Each ' operator steps down a line and shows its string.
        StringBuilder content = new StringBuilder("BT /F1 9 Tf 11 TL 36 806 Td");
        for (String line : text.split("\n")) {
            line = line.trim().replaceAll("\\s+", " ");
            // Blank lines are skipped. Backslashes and parentheses are escaped because parentheses
            // delimit PDF strings, so (a) becomes \(a\).
            if (!line.isEmpty()) content.append("\n(").append(line.replaceAll("[\\\\()]", "\\\\$0")).append(") '");
        }
        content.append("\nET");
        // Object numbers are array index plus one, which the 2 0 R to 5 0 R references depend on.
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
                "<</Length " + content.length() + ">>\nstream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // Offsets are taken before each object is appended. They equal byte counts because the
            // text is finally encoded as ISO-8859-1, a single-byte charset.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // Offset of the xref table, which startxref must point to.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
