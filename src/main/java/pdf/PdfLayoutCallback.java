/*
 * Second stage of a PDF export. After layout it opens the target file, asks the same adapter to
 * write all pages into it, and closes the descriptor on either write outcome. On success the file
 * goes to the callback stored in the CacheStore's value field, which is how the caller learns
 * where the PDF is.
 */
package pdf;

import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.IOException;

import logging.Logger;
import network.cache.CacheStore;

/**
 * Once the adapter has laid out its document, writes every page into dir/fileName and then tells
 * the Handler.Callback held by the CacheStore (type 6), with the written file as the message's obj.
 * A failed layout or write is only logged.
 */
public class PdfLayoutCallback extends PrintDocumentAdapter.LayoutResultCallback {
    public final CacheStore printer;
    public final PrintDocumentAdapter adapter;
    public final File dir;
    public final String fileName;

    public PdfLayoutCallback(CacheStore printer, PrintDocumentAdapter adapter, File dir, String fileName) {
        this.printer = printer;
        this.adapter = adapter;
        this.dir = dir;
        this.fileName = fileName;
    }

    @Override
    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
        // Creates dir and any missing parents so the file can be opened inside it.
        dir.mkdirs();
        final File file = new File(dir, fileName);
        final ParcelFileDescriptor descriptor;
        try {
            // MODE_TRUNCATE replaces an earlier file of the same name instead of appending to it.
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (IOException e) {
            Logger.log("InvoiceLog", "Exception: " + e.toString());
            return;
        }
        // The CancellationSignal is not kept anywhere, so nothing here can cancel the write.
        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        // The descriptor is closed before the file is announced, so the receiver
                        // gets a finished file.
                        close(descriptor);
                        Message message = Message.obtain();
                        message.obj = file;
                        ((Handler.Callback) printer.value).handleMessage(message);
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        close(descriptor);
                        Logger.log("InvoiceLog", "PDF write failed: " + error);
                    }
                });
    }

    @Override
    public void onLayoutFailed(CharSequence error) {
        Logger.log("InvoiceLog", "PDF layout failed: " + error);
    }

    /**
     * Shared by both write outcomes. A failing close is logged and not rethrown.
     */
    static void close(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (IOException e) {
            Logger.log("InvoiceLog", "Exception: " + e.toString());
        }
    }
}
