// Stand-in for the Tray preferences library (net.grandcentrix.tray), which no registry serves; see README.md.
package storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

/**
 * Tray's content provider: rows of (table, module, key) -> value in tray.db.
 * URIs are content://&lt;package&gt;.tray/(preferences|internal_preferences)/&lt;module&gt;/&lt;key&gt;;
 * insert replaces the row of that key, query returns its VALUE column.
 */
public class PreferenceProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    public static String authority(Context context) {
        return context.getPackageName() + ".tray";
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "tray.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Unlike Tray's table, this one has no CREATED or UPDATED columns.
                db.execSQL("CREATE TABLE prefs (area TEXT NOT NULL, module TEXT NOT NULL, key TEXT NOT NULL,"
                        + " VALUE TEXT, MIGRATED_KEY TEXT, PRIMARY KEY (area, module, key))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String[] row(Uri uri) {
        List<String> path = uri.getPathSegments();
        // Only area/module/key uris pass here; Tray's provider also answers uris of a whole module
        // or area, which throw in this stub.
        if (path.size() != 3) {
            throw new IllegalArgumentException("not a preference uri: " + uri);
        }
        return new String[]{path.get(0), path.get(1), path.get(2)};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().rawQuery(
                "SELECT VALUE, MIGRATED_KEY FROM prefs WHERE area=? AND module=? AND key=?", row(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] key = row(uri);
        ContentValues stored = new ContentValues(values);
        stored.put("area", key[0]);
        stored.put("module", key[1]);
        stored.put("key", key[2]);
        helper.getWritableDatabase().insertWithOnConflict("prefs", null, stored, SQLiteDatabase.CONFLICT_REPLACE);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete("prefs", "area=? AND module=? AND key=?", row(uri));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        insert(uri, values);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
