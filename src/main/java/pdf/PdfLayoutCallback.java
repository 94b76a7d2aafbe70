package pdf;

import android.print.PrintDocumentAdapter;

import java.io.File;

import network.cache.CacheStore;

// SKELETON: compiles only; its issue gives it its behaviour.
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
}
