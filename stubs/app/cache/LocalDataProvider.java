// Stand-in for the Tray preferences library (net.grandcentrix.tray), which no registry serves; see README.md.
package app.cache;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import prefs.StoredItem;

/** Tray's provider helper: reads stored rows through the content resolver. */
public class LocalDataProvider {
    public Context context;

    /** The rows under uri as StoredItems; empty when no provider answers. */
    public ArrayList query(Uri uri) {
        ArrayList items = new ArrayList();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                StoredItem item = new StoredItem();
                // Only VALUE is read; Tray's helper also fills key, module, migrated key and
                // timestamps.
                item.value = cursor.getString(cursor.getColumnIndex("VALUE"));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
