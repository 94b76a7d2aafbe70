/*
 * Static helpers behind the document screens: reading HTML templates from assets, cutting or
 * replacing marked blocks in them, naming the generated page's file and building address lines.
 * Other helpers number new documents, list documents for the list screens and duplicate a
 * document. Numbering, listing and duplicating all use the database held by
 * InvoiceDatabaseHelper's instance. duplicateInvoice takes the copy's number from
 * nextInvoiceNumber, then copies the parent row and its child rows in one transaction through the
 * private values, firstRow and copyRows helpers.
 */
package app.invoice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.invoice.ui.InvoiceDatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import utils.AppUtils;

/** Document helpers: HTML templates, numbers, list queries and copies. */
public final class InvoiceUtils {
    private InvoiceUtils() {
    }

    /** The whole asset as UTF-8 text. */
    public static String readAsset(Context context, String name) throws IOException {
        // The stream is closed in finally, so it is released even when reading or decoding throws;
        // an IOException from open or read goes to the caller.
        InputStream input = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at end of stream and, with a non-empty buffer, at least one byte
            // otherwise, so the loop stops exactly at the end.
            while ((read = input.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // Decoding happens once over all bytes, so a multi-byte UTF-8 character split across
            // two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            input.close();
        }
    }

    /** The text strictly between the first start marker and the first end marker after it; "" if missing. */
    public static String extractBlock(String start, String end, String source) {
        int from = source.indexOf(start);
        // The end marker is searched only after the start marker, so an earlier end marker is
        // ignored; a missing start also gives -1 here.
        int to = from < 0 ? -1 : source.indexOf(end, from + start.length());
        // Example: start "<!--A-->", end "<!--/A-->" and source "x<!--A-->y<!--/A-->z" give "y".
        return to < 0 ? "" : source.substring(from + start.length(), to);
    }

    /** Replaces start marker .. end marker, both included, by replacement; source unchanged if either is missing. */
    public static String replaceBlock(String start, String end, String source, String replacement) {
        int from = source.indexOf(start);
        int to = from < 0 ? -1 : source.indexOf(end, from + start.length());
        if (to < 0) {
            return source;
        }
        // With the same markers and replacement "R", "x<!--A-->y<!--/A-->z" becomes "xRz"; only
        // the first block is replaced per call.
        return source.substring(0, from) + replacement + source.substring(to + end.length());
    }

    /** The generated document page, files/Acme_Invoice/invoice.html; its folder is created. */
    public static File getInvoiceFile(Context context) {
        File folder = new File(context.getFilesDir(), "Acme_Invoice");
        // The same path comes back on every call, so each generated page replaces the previous
        // one; the file itself is not created here.
        folder.mkdirs();
        return new File(folder, "invoice.html");
    }

    /** The non-empty parts joined by line breaks. */
    public static String joinAddress(String first, String second, String third) {
        StringBuilder address = new StringBuilder();
        for (String part : new String[]{first, second, third}) {
            // Null, empty and whitespace-only parts are skipped, and kept parts are trimmed.
            if (part != null && part.trim().length() > 0) {
                // The separator goes only between kept parts: ("A", "  ", "B") gives "A<br />B".
                if (address.length() > 0) {
                    address.append("<br />");
                }
                address.append(part.trim());
            }
        }
        return address.toString();
    }

    /**
     * The settings prefix of the type (1 invoice, else estimate) followed by one more than the
     * highest number already given under it, e.g. INV0001.
     */
    public static String nextInvoiceNumber(Context context, int type) {
        SQLiteDatabase db = InvoiceDatabaseHelper.getInstance(context).database;
        String prefix = "";
        Cursor settings = db.rawQuery("SELECT set_InvPrefix,set_EstPrefix FROM settings", null);
        if (settings.moveToFirst()) {
            // Column 0 is the invoice prefix and column 1 the estimate prefix; only the first
            // settings row is read.
            prefix = AppUtils.toSafeString(settings.getString(type == 1 ? 0 : 1));
        }
        settings.close();
        int highest = 0;
        // SQL substr is 1-based, so substr(inv_Number,1,n) is the first n characters, and the
        // query keeps numbers of this type that start with the prefix.
        Cursor numbers = db.rawQuery("SELECT inv_Number FROM invoice WHERE inv_Type=? AND substr(inv_Number,1,?)=?",
                new String[]{Integer.toString(type), Integer.toString(prefix.length()), prefix});
        while (numbers.moveToNext()) {
            String rest = numbers.getString(0).substring(prefix.length());
            // Only a tail of 1 to 9 digits counts, which keeps parseInt below the int limit; tails
            // such as "12A" or a longer digit run are skipped.
            if (rest.matches("\\d{1,9}")) {
                highest = Math.max(highest, Integer.parseInt(rest));
            }
        }
        numbers.close();
        // Example: prefix "INV" with INV0007 and INV12 stored gives highest 12 and "INV0013"; %04d
        // pads to four digits but never cuts, so 12345 becomes "INV12346", and Locale.US keeps the
        // digits ASCII.
        return prefix + String.format(Locale.US, "%04d", highest + 1);
    }

    /**
     * Active documents of a type as rows (inv_ID, inv_Number, inv_Date, inv_DueDate, inv_GrandTotal,
     * inv_TotalPaid, client_Name, inv_Type), optionally of one client and one business ("" for all),
     * archived or not. sortField 0 sorts by number, 1 by date; sortOrder 0 descending, 1 ascending.
     */
    public static ArrayList queryInvoiceList(int type, int status, String clientId, String businessId,
                                             boolean archived, int sortField, int sortOrder, Context context) {
        ArrayList args = new ArrayList();
        StringBuilder sql = new StringBuilder("SELECT inv_ID,inv_Number,inv_Date,inv_DueDate,inv_GrandTotal,"
                + "inv_TotalPaid,client_Name,inv_Type FROM invoice LEFT JOIN clients ON client_ID=inv_ClientID"
                + " WHERE inv_Type=? AND inv_Status=? AND inv_Archived=?");
        // Arguments are added in the same order as the ? placeholders they fill; each optional
        // filter appends its clause and its argument together.
        args.add(Integer.toString(type));
        args.add(Integer.toString(status));
        args.add(archived ? "1" : "0");
        // A null or empty clientId or businessId leaves that filter out.
        if (clientId != null && clientId.length() > 0) {
            sql.append(" AND inv_ClientID=?");
            args.add(clientId);
        }
        if (businessId != null && businessId.length() > 0) {
            sql.append(" AND inv_CompanyID=?");
            args.add(businessId);
        }
        // Any sortOrder other than 0 gives ascending order, and any sortField other than 0 sorts
        // by date.
        String order = sortOrder == 0 ? " DESC" : " ASC";
        // inv_ID in the same direction breaks ties between equal numbers or dates, so rows come
        // back in the same order every time.
        sql.append(sortField == 0 ? " ORDER BY inv_Number" + order + ", inv_ID" + order
                : " ORDER BY inv_Date" + order + ", inv_ID" + order);
        ArrayList rows = new ArrayList();
        Cursor cursor = InvoiceDatabaseHelper.getInstance(context).database
                .rawQuery(sql.toString(), (String[]) args.toArray(new String[0]));
        while (cursor.moveToNext()) {
            HashMap row = new HashMap();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Each row maps column names to toSafeString values; the LEFT JOIN keeps documents
                // without a matching client, whose client_Name column is then null.
                row.put(cursor.getColumnName(i), AppUtils.toSafeString(cursor.getString(i)));
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /**
     * Copies a document with its lines, taxes and payments under the next number of its type.
     * Returns the new inv_ID, or "" when the document does not exist.
     */
    public static String duplicateInvoice(Context context, String invoiceId) {
        SQLiteDatabase db = InvoiceDatabaseHelper.getInstance(context).database;
        // A missing ID returns early, before any write.
        ContentValues invoice = firstRow(db, "SELECT * FROM invoice WHERE inv_ID=?", invoiceId);
        if (invoice == null) {
            return "";
        }
        // Dropping inv_ID lets the insert take a new row ID, which insertOrThrow returns.
        invoice.remove("inv_ID");
        // getAsInteger parses the stored string, since values reads every column as text.
        invoice.put("inv_Number", nextInvoiceNumber(context, invoice.getAsInteger("inv_Type")));
        // The number is taken before the transaction begins; inside it, any insert that throws
        // skips setTransactionSuccessful, so endTransaction rolls back the document and every
        // copied row.
        db.beginTransaction();
        try {
            String newId = Long.toString(db.insertOrThrow("invoice", null, invoice));
            // Each child table is given its own key column, which is dropped from the copy, and
            // its parent column, which is pointed at newId.
            copyRows(db, "invoice_items", "inv_UniqueID", "inv_InvoiceID", invoiceId, newId);
            copyRows(db, "invoice_taxes", "invt_ID", "invt_InvoiceID", invoiceId, newId);
            copyRows(db, "payments", "pmt_ID", "pmt_InvoiceID", invoiceId, newId);
            db.setTransactionSuccessful();
            return newId;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every column is read with getString, so a copy writes each value back as text.
     */
    private static ContentValues values(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            values.put(cursor.getColumnName(i), cursor.getString(i));
        }
        return values;
    }

    private static ContentValues firstRow(SQLiteDatabase db, String sql, String id) {
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        try {
            // null means no matching row; the cursor is closed on both paths.
            return cursor.moveToFirst() ? values(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private static void copyRows(SQLiteDatabase db, String table, String key, String parent, String fromId, String toId) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " WHERE " + parent + "=?", new String[]{fromId});
        try {
            while (cursor.moveToNext()) {
                ContentValues row = values(cursor);
                // Removing the key lets each copied row get a fresh key instead of clashing with
                // the original.
                row.remove(key);
                row.put(parent, toId);
                db.insertOrThrow(table, null, row);
            }
        } finally {
            cursor.close();
        }
    }
}
