// Stand-in for the Tray preferences library (net.grandcentrix.tray), which no registry serves; see README.md.
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import app.cache.LocalDataProvider;
import compat.UriContextHolder;
import prefs.StoredItem;

/**
 * Tray's preference storage: one module of key/value rows kept by storage.PreferenceProvider,
 * with the module's version kept beside them under internal_preferences.
 */
public class PreferenceStorage {
    public UriContextHolder providerContext;
    /** 1 undefined (read only), 2 user, 3 device. */
    public int storageType = 2;
    public String moduleName;
    public LocalDataProvider provider;

    public PreferenceStorage(Context context, String module) {
        moduleName = module;
        providerContext = new UriContextHolder();
        providerContext.context = context;
        providerContext.baseUri = Uri.parse("content://" + PreferenceProvider.authority(context) + "/preferences");
        provider = new LocalDataProvider();
        provider.context = context.getApplicationContext();
    }

    private Uri versionUri() {
        return Uri.parse("content://" + PreferenceProvider.authority(provider.context) + "/internal_preferences")
                .buildUpon().appendPath(moduleName).appendPath("version").build();
    }

    /** 0 when the module has no version yet, else the stored version. */
    public int getVersion() {
        ArrayList items = provider.query(versionUri());
        return items.isEmpty() ? 0 : Integer.parseInt(((StoredItem) items.get(0)).value);
    }

    /** Stores version 1 for the module. */
    public void create() {
        ContentValues values = new ContentValues();
        values.put("VALUE", "1");
        provider.context.getContentResolver().insert(versionUri(), values);
    }
}
