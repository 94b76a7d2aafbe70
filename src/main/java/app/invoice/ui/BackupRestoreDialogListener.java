/*
 * Handles clicks for both the backup dialog and the restore dialog, and which constructor built it
 * decides the job. The first constructor sets mode 0: it reads a file name from the EditText,
 * closes the helper's database, copies the live invoice.sqlite file to the backup folder plus that
 * name plus ".db", and then reopens a read-write handle into the helper. The second constructor
 * sets mode 1: it uses the clicked item index to pick a saved backup file, passes that file to
 * importDatabase, and recreates the Dashboard when the import reports success. Both paths report
 * failures with a toast instead of throwing.
 */
package app.invoice.ui;



import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.tordetia.Invoicecreator.Dashboard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public final class BackupRestoreDialogListener implements DialogInterface.OnClickListener {
    // 0 = back up the database to a new file, otherwise restore the chosen backup
    public final int mode;

    /**
     * Holds the EditText with the backup name in mode 0 and the Dashboard to recreate in mode 1,
     * and onClick casts it by mode.
     */
    public final Object target;
    public final InvoiceDatabaseHelper database;
    /**
     * Holds the backup folder prefix as a String in mode 0 and the array of backup Files in mode
     * 1.
     */
    public final Serializable payload;

    public BackupRestoreDialogListener(EditText editText, String backupLocation, InvoiceDatabaseHelper database) {
        this.mode = 0;
        this.target = editText;
        this.payload = backupLocation;
        this.database = database;
    }

    public BackupRestoreDialogListener(Dashboard owner, InvoiceDatabaseHelper database, File[] savedFiles) {
        this.mode = 1;
        this.target = owner;
        this.database = database;
        this.payload = savedFiles;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                String fileName = ((EditText) this.target).getText().toString();
                // The prefix and the name are joined with no separator added, so the prefix must
                // end with one; for example "dir/" plus "march" gives "dir/march.db".
                String backupPath = (String) this.payload + fileName + ".db";
                Context context = this.database.context;

                // This is the same invoice.sqlite name the helper opens, so the copy is taken from
                // the file the app uses.
                String path = context.getDatabasePath("invoice.sqlite").toString();
                // Closing the handle writes pending changes into the file before it is copied.
                this.database.close();

                        try (InputStream input = new FileInputStream(new File(path));
                             OutputStream output = new FileOutputStream(backupPath)) {
                            Log.d("ContentValues","test" + input);
                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = input.read(buffer)) > 0) {
                                output.write(buffer, 0, length);
                            }
                            // Close the streams
                            output.flush();
                            output.close();
                            input.close();

                            Toast.makeText(context, "Backup Completed", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(context, "Unable to backup database. Retry", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            Log.d("ContentValues", "PPPP", e);
                        } finally {
                            // Runs whether or not the copy succeeded, so after a backup the helper
                            // again holds an open read-write handle.
                            this.database.database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                        }

                return;
            }
            default: {
                Dashboard owner = (Dashboard) this.target;

                try {
                    File[] backups = (File[]) this.payload;
                    // which is the position of the tapped list item, so the files array must be in
                    // the same order as the list shown; an index out of range is caught below.
                    if (this.database.importDatabase(backups[which].getPath())) {
                        // The Dashboard is recreated only when importDatabase returns true, so
                        // after a failed import the screen stays as it was.
                        owner.recreate();
                    }
                } catch (Exception e) {
                    // target must be the Dashboard, or the cast throws from this handler.
                    Toast.makeText(owner,"Unable to restore. Retry", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
