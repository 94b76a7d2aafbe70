/*
 * Checks the database helper's first-start behaviour. The first getInstance, with no file present,
 * creates the database with its single settings row, the INV prefix and business 1. A later
 * getInstance, after the singleton is closed and cleared, reopens the existing file, so edits made
 * earlier survive.
 */
package app.invoice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InvoiceDatabaseHelperTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        // Closing and nulling the static instance makes the next getInstance build a new helper.
        // That is also how the test simulates a restart.
        if (InvoiceDatabaseHelper.instance != null) InvoiceDatabaseHelper.instance.close();
        InvoiceDatabaseHelper.instance = null;
    }

    private static String one(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void firstStartCopiesTheAssetAndALaterStartOpensIt() {
        assertFalse(app.getDatabasePath("invoice.sqlite").exists());
        SQLiteDatabase db = InvoiceDatabaseHelper.getInstance(app).database;
        assertEquals("1", one(db, "SELECT count(*) FROM settings"));
        assertEquals("INV", one(db, "SELECT set_InvPrefix FROM settings"));
        assertEquals("1", one(db, "SELECT bus_ID FROM business"));
        db.execSQL("UPDATE settings SET set_InvPrefix=?", new Object[] {"ABC"});

        reset();
        SQLiteDatabase again = InvoiceDatabaseHelper.getInstance(app).database;
        // Seeing "ABC" rather than "INV" shows the existing file was opened instead of being
        // created again.
        assertEquals("ABC", one(again, "SELECT set_InvPrefix FROM settings"));
    }
}
