/*
 * Holds the app's invoice.sqlite database, which comes from the bundled assets and not from schema
 * code, since onCreate and onUpgrade are empty. The constructor probes the file read-only, copies
 * the asset into place when the probe fails, and then keeps an open read-write handle in database.
 * importDatabase replaces the file from another path and reopens that handle. close shuts both
 * that handle and the base helper's own handle. getInstance caches one helper built on the
 * application context.
 */
package app.invoice.ui;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class InvoiceDatabaseHelper extends SQLiteOpenHelper {

    public final Context context;
    /**
     * These statics are rewritten on every construction, and importDatabase reads databaseName.
     */
    public static String databasePath;
    public static String databaseName;
    public SQLiteDatabase database = null;
    public static InvoiceDatabaseHelper instance = null;

    public InvoiceDatabaseHelper(Context context) {
        // Version 1 with an empty onUpgrade, so raising the version would run no migration.
        super(context, "invoice.sqlite", null, 1);
        this.context = context;
        databaseName = "invoice.sqlite";
        databasePath = context.getDatabasePath(databaseName).getPath();

            Log.d("InvoiceLog","Open Called Every Time");
            // The field initializer has just set database to null, so this block runs on every
            // construction.
            if (database == null) {
                SQLiteDatabase existing = null;
                try {
                    // Opened read-only, only as a probe; a missing or unreadable file throws and
                    // leaves existing null.
                    existing = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
                } catch (SQLException e) {
                    Log.e("InvoiceLog", "Error while checking db");
                }
                if (existing != null) {
                    existing.close();
                }
                if (existing == null) {
                    // Lets the base helper create the database file at the path, then close
                    // releases that handle before the asset is copied over the file.
                    getWritableDatabase();
                    try {
                        close();
                        // Copy the bundled database from the assets
                        InputStream input = context.getAssets().open(databaseName);
                        FileOutputStream fileOutputStream = new FileOutputStream(databasePath);
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = input.read(buffer);
                            if (read <= 0) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        input.close();
                        Log.i(InvoiceDatabaseHelper.class.toString(), "Database Copied");
                    } catch (IOException e) {
                        Log.e(InvoiceDatabaseHelper.class.toString(), "Copying error!");
                        // The I/O failure is rethrown as an Error, which the catch (Exception)
                        // blocks elsewhere do not handle.
                        throw new Error("Error copying database!");
                    }
                } else {
                    Log.i(InvoiceDatabaseHelper.class.toString(), "Database already exists");
                }
                // This read-write handle stays open until close.
                database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
            }

    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
    }

    /**
     * Overwrites the live database file with sourcePath byte for byte, with the open handle closed
     * meanwhile and opened again afterwards. Any failure, including a missing source, shows a retry
     * toast instead of throwing. Returns whether the file was copied.
     */
    public final boolean importDatabase(String sourcePath) {
        String path = context.getDatabasePath(databaseName).toString();
        // Shuts both handles so neither one holds the file while it is overwritten.
        close();
        try (InputStream fileInputStream = new FileInputStream(new File(sourcePath));
             OutputStream fileOutputStream = new FileOutputStream(path)) {
            byte[] buffer = new byte[1024];
            while (true) {
                int read = fileInputStream.read(buffer);
                // read returns -1 at end of file, so a 2500-byte source is written as 1024, 1024
                // and 452 bytes before this branch returns true.
                if (read <= 0) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    fileInputStream.close();
                    Toast.makeText(context, "Import Completed", Toast.LENGTH_SHORT).show();
                    return true;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Toast.makeText(context, "Unable to import database. Retry", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            // finally runs after return true as well, so the helper gets a new handle either way;
            // if the copied file cannot be opened, the exception thrown here replaces the return
            // value.
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        }
        // Reached only after the catch block has shown the retry toast.
        return false;
    }

    @Override
    public final synchronized void close() {
        // Closes the handle this class opened itself, which the base close does not track, and
        // then the base helper's own handle.
        SQLiteDatabase db = this.database;
        if (db != null) {
            db.close();
        }
        super.close();
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static InvoiceDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            Log.i("InvoiceLog","Singleton Not Exist");
            // Built on the application context, so the cached helper does not keep a reference to
            // an activity.
            instance = new InvoiceDatabaseHelper(context.getApplicationContext());
        }else {
            Log.i("InvoiceLog","Returning Singleton");
        }
        return instance;
    }
}
