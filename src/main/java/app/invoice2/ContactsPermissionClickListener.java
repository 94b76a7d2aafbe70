/*
 * Runs a runtime check for the contacts-reading permission each time the import button is tapped.
 * The result goes to a CacheStore built with role 4 and the owning client form, so choosing a
 * contact or handling a denial happens there and not in this listener.
 */
package app.invoice2;

import android.Manifest;
import android.view.View;

import com.gun0912.tedpermission.normal.TedPermission;

import network.cache.CacheStore;

/**
 * Import button of the client form: asks for READ_CONTACTS. CacheStore's permission role then opens
 * the contact picker, or shows a toast when the permission is denied.
 */
public class ContactsPermissionClickListener implements View.OnClickListener {
    public final ClientEditFragment owner;

    public ContactsPermissionClickListener(ClientEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        TedPermission.create()
                .setPermissionListener(new CacheStore(4, owner))
                .setPermissions(Manifest.permission.READ_CONTACTS)
                .check();
    }
}
