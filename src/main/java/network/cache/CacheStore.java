/*
 * Serves one of several roles chosen by `type`, keeping that role's state in `value`, and each
 * method casts `value` to the type its role needs. In the preference-storage role (type 5), the
 * constructor checks the stored version and creates the storage on first use. Reads and writes
 * then go through content URIs built from the storage's base URI, optional module name and key.
 * The cache-file role writes an input stream into a temp-named file inside a cache subdirectory.
 * The latch role counts down on either success or failure, and the permission role launches a
 * contact picker or shows a toast.
 */
package network.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.print.PrintAttributes;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.inputmethod.InputContentInfo;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cache.CacheDirProvider;

import app.invoice2.ClientEditFragment;

import app.cache.LocalDataProvider;

import compat.UriContextHolder;

import errors.StorageException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import com.gun0912.tedpermission.PermissionListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import prefs.DebugLog;
import prefs.ItemNotFoundException;
import prefs.StoredItem;
import prefs.WrongTypeException;

import storage.PreferenceStorage;


import util.Ordinals;

/**
 * One class serves several unrelated roles picked by type: 3
 * InputContentInfo, 5 preference storage, 6 callback, 10 latch, and the contacts permission
 * listener (value = ClientEditFragment). Each method
 * casts value to its own role's type, so calling it on an instance of another role throws
 * ClassCastException.
 */
public final class CacheStore implements OnSuccessListener, OnFailureListener, PermissionListener {
    // Selects which of the merged roles this instance serves; set by the constructor.
    public final int type;
    // State for the selected role.
    public Object value;

    public CacheStore(int type) {
        this.type = type;
    }

    public CacheStore(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * The latch starts at one, so whichever of `onSuccess` or `onFailure` arrives first releases
     * any thread waiting on it.
     */
    public CacheStore() {
        this.type = 10;
        this.value = new CountDownLatch(1);
    }

    public CacheStore(PrintAttributes attributes, Handler.Callback callback) {
        this.type = 6;
        this.value = callback;
    }

    /**
     * `value` is assigned before the version check because `toString`, used in the log messages,
     * reads the module name from it.
     */
    public CacheStore(Context context) {
        this.type = 5;
        String packageName = context.getPackageName();
        this.value = new PreferenceStorage(context, packageName);
        synchronized (this) {
            PreferenceStorage storage = (PreferenceStorage) this.value;
            int version = storage.getVersion();
            // Version 1 needs nothing and version 0 creates the storage. Any version above 1 fails
            // as a downgrade, and any negative version fails as an unimplemented upgrade, so
            // construction only succeeds at version 0 or 1.
            if (version != 1) {
                if (version != 0) {
                    if (version > 1) {
                        DebugLog.log("downgrading " + this + "from " + version + " to 1");
                        throw new IllegalStateException("Can't downgrade " + this + " from version " + version + " to 1");
                    }
                    DebugLog.log("upgrading " + this + " from " + version + " to 1");
                    throw new IllegalStateException("Can't upgrade database from version " + version + " to 1, not implemented.");
                }
                DebugLog.log("create " + this + " with initial version 0");
                storage.create();
            }
        }
    }

    /**
     * The argument is cast at construction, so a wrong type fails here with ClassCastException
     * rather than later in `requestContentPermission`.
     */
    public CacheStore(Object contentInfo) {
        this.type = 3;
        this.value = (InputContentInfo) contentInfo;
    }

    /**
     * Non-word characters are stripped from the key and the extension follows it, so ("a/b-c",
     * JSON, true) yields the fixed prefix plus "abc.temp.json". Different keys that differ only in
     * punctuation map to the same name.
     */
    public static String cacheFileName(String cacheKey, FileType extension, boolean isTemp) {
        StringBuilder sb = new StringBuilder("lottie_cache_");
        sb.append(cacheKey.replaceAll("\\W+", ""));
        sb.append(isTemp ? ".temp" + extension.toString() : extension.toString());
        return sb.toString();
    }

    @Override
    public void onPermissionGranted() {
        // The `getClass` call throws NullPointerException when no fragment was supplied, before
        // any activity is started. The result arrives in the fragment under request code 1.
        Fragment clientEditFragment = (ClientEditFragment) this.value;
        clientEditFragment.getClass();
        clientEditFragment.startActivityForResult(new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI), 1);
    }

    @Override
    public void onPermissionDenied(List<String> deniedPermissions) {
        // A duration of 0 is `Toast.LENGTH_SHORT`. The denied permission names are shown in list
        // form after the message.
        Toast.makeText(((ClientEditFragment) this.value).activity, "Permission Denied\n" + deniedPermissions.toString(), 0).show();
    }

    @Override
    public void onFailure(Exception exception) {
        ((CountDownLatch) this.value).countDown();
    }

    @Override
    public void onSuccess(Object result) {
        ((CountDownLatch) this.value).countDown();
    }

    /**
     * An ItemNotFoundException from the lookup propagates unchanged. A stored null, or text that
     * `Integer.parseInt` rejects such as "12a", becomes a WrongTypeException instead.
     */
    public int getStoredInt() throws ItemNotFoundException {
        String stored = getString2("ermfkdwsl");
        if (stored == null) {
            throw new WrongTypeException("The value for key <ermfkdwsl> is null. You obviously saved this value as String and try to access it with type Integer which cannot be null.  Always use getString(key, defaultValue) when accessing data you saved with put(String).");
        }
        try {
            return Integer.parseInt(stored);
        } catch (NumberFormatException e) {
            throw new WrongTypeException(e);
        }
    }

    /**
     * Queries the provider at base/module/key and returns the first matching item's value. When
     * nothing matches, it throws ItemNotFoundException.
     */
    public String getString2(String key) throws ItemNotFoundException {
        PreferenceStorage storage = (PreferenceStorage) this.value;
        UriContextHolder holder = storage.providerContext;
        // Replaces the shared holder's context with the application context, which changes the
        // holder for every later caller too.
        holder.context = ((Context) holder.context).getApplicationContext();
        int storageType = storage.storageType;
        String moduleName = storage.moduleName;
        Uri.Builder buildUpon = ((Uri) holder.baseUri).buildUpon();
        if (moduleName != null) {
            buildUpon.appendPath(moduleName);
        }
        buildUpon.appendPath(key);
        // Type 1 gets no backup parameter. Otherwise `backup` is "true" when `Ordinals.same(2,
        // storageType)` holds, and "false" when it does not.
        if (storageType != 1) {
            buildUpon.appendQueryParameter("backup", Ordinals.same(2, storageType) ? "true" : "false");
        }
        Uri build = buildUpon.build();
        ArrayList items = storage.provider.query(build);
        int size = items.size();
        // Duplicate matches are only logged, one line per item under the "Tray" tag. The first
        // item is still returned.
        if (size > 1) {
            String message = "found more than one item for key '" + key + "' in module " + moduleName + ". This can be caused by using the same name for a device and user specific preference.";
            boolean debugEnabled = DebugLog.enabled;
            Log.w("Tray", message == null ? "" : message);
            for (int index = 0; index < items.size(); index++) {
                String itemMessage = "item #" + index + " " + ((StoredItem) items.get(index));
                if (itemMessage == null) {
                    itemMessage = "";
                }
                Log.d("Tray", itemMessage);
            }
        }
        StoredItem item = null;
        if (size > 0) {
            item = (StoredItem) items.get(0);
        }
        if (item == null) {
            throw new ItemNotFoundException("Value for Key <" + key + "> not found");
        }
        return item.value;
    }

    /**
     * Requires `value` to be a CacheDirProvider. The subdirectory is created on demand under the
     * context's cache directory.
     */
    public File getNetworkCacheDir() {
        CacheDirProvider provider = (CacheDirProvider) this.value;
        provider.getClass();
        File file = new File(provider.context.getCacheDir(), "lottie_network_cache");
        // A plain file with the directory's name is removed before the directory is created.
        if (file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Writes the string "true" under a fixed key through the content resolver. It uses the same
     * URI scheme as `getString2`, so a later read of that key returns "true".
     */
    public void markSetupDone() {
        Boolean bool = Boolean.TRUE;
        PreferenceStorage storage = (PreferenceStorage) this.value;
        int storageType = storage.storageType;
        // Storage type 1 is read-and-delete only, so this check runs before any URI is built or
        // data is inserted.
        if (storageType == 1) {
            throw new StorageException("writing data into a storage with type UNDEFINED is forbidden. Only Read and delete is allowed.");
        }
        String valueOf = String.valueOf(bool);
        UriContextHolder holder = storage.providerContext;
        holder.context = ((Context) holder.context).getApplicationContext();
        String moduleName = storage.moduleName;
        Uri.Builder buildUpon = ((Uri) holder.baseUri).buildUpon();
        if (moduleName != null) {
            buildUpon.appendPath(moduleName);
        }
        buildUpon.appendPath("inv_basic_setup_done");
        if (storageType != 1) {
            buildUpon.appendQueryParameter("backup", Ordinals.same(2, storageType) ? "true" : "false");
        }
        Uri build = buildUpon.build();
        LocalDataProvider localDataProvider = storage.provider;
        localDataProvider.getClass();
        ContentValues contentValues = new ContentValues();
        // The row carries the value as text, and MIGRATED_KEY is set explicitly to null.
        contentValues.put("VALUE", valueOf);
        contentValues.put("MIGRATED_KEY", (String) null);
        localDataProvider.context.getContentResolver().insert(build, contentValues);
        DebugLog.log("put 'inv_basic_setup_done=true' into " + this);
    }

    public void requestContentPermission() {
        ((InputContentInfo) this.value).requestPermission();
    }

    @Override
    public String toString() {
        // Only the storage role has a custom form, for example "CacheStore(@1a2b){name=module}".
        // Every other type uses Object's default.
        switch (this.type) {
            case 5:
                StringBuilder sb = new StringBuilder();
                sb.append(getClass().getSimpleName());
                sb.append("(@");
                sb.append(Integer.toHexString(hashCode()));
                sb.append("){name=");
                return sb.append(((PreferenceStorage) this.value).moduleName).append("}").toString();
            default:
                return super.toString();
        }
    }

    /**
     * Copies the stream into a file named with the temp suffix and returns that file as is,
     * without renaming it.
     */
    public File saveToCache(String cacheKey, InputStream is, FileType extension) throws IOException {
        String tempName = cacheFileName(cacheKey, extension, true);
        File tempFile = new File(getNetworkCacheDir(), tempName);
        try {
            OutputStream fileOutputStream = new FileOutputStream(tempFile);
            try {
                // Copies in chunks of up to 1024 bytes until `read` returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = is.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } finally {
            // The input stream is closed even when opening or writing the output fails, so the
            // caller must not reuse it.
            is.close();
        }
        return tempFile;
    }
}
