/*
 * Lists the external-storage read and write permission names in one shared array.
 */
package app.invoice.ui;

public abstract class StoragePermissions {

    public static final String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
}
