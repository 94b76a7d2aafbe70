/*
 * Drives the Dashboard's Clients tab end to end under Robolectric against the real invoice
 * database. Each test starts the activity, seeds or clears the clients table, taps views and menu
 * items, then checks error texts, toasts, the list adapter and the stored rows. A stub contacts
 * provider answers the contact import. The static InvoiceDatabaseHelper.instance is shared across
 * tests, so it is closed and cleared after each one. Every UI step is followed by idling the main
 * looper so posted work has run before the assertions.
 */
package app.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.tordetia.Invoicecreator.Dashboard;
import com.tordetia.Invoicecreator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.invoice.ui.InvoiceDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ClientListFragmentTest {
    /** The contacts provider: the picked contact and its phone, e-mail and postal address. */
    public static class Contacts extends ContentProvider {
        /**
         * Returns the same single row for every query, whatever the selection. data1 holds a phone
         * number when the path ends in "phones" and an e-mail address otherwise, so one provider
         * serves the phone, e-mail and postal lookups.
         */
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number",
                    "data1", "data4", "data7", "data8", "data10"});
            String path = uri.getPath();
            // _id "7" matches the id appended to the picked contact URI in the import test.
            c.addRow(new Object[]{"7", "Bob Stone", "1", path.endsWith("phones") ? "555-0100" : "bob@stone.com",
                    "1 Main St", "Springfield", "Ontario", "Canada"});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private ActivityController<Dashboard> controller;
    private Dashboard dashboard;

    @Before
    public void providers() {
        // Registers the permission library's provider and the stub contacts provider before any
        // activity starts, so the content resolver can reach both authorities.
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.tordetia.Invoicecreator.tedpermissionprovider");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void reset() {
        // Ends the activity's lifecycle first, then closes the database and nulls the singleton so
        // the next test's getInstance opens it afresh.
        if (controller != null) controller.pause().stop().destroy();
        if (InvoiceDatabaseHelper.instance != null) InvoiceDatabaseHelper.instance.close();
        InvoiceDatabaseHelper.instance = null;
    }

    private void openClientsTab(String sql) {
        controller = Robolectric.buildActivity(Dashboard.class).setup();
        dashboard = controller.get();
        // The SQL runs after setup but before switching to the tab, so the tab's list is built
        // with the seeded or cleared rows already in place.
        InvoiceDatabaseHelper.getInstance(dashboard).database.execSQL(sql);
        dashboard.tabHost.setCurrentTabByTag("clients");
        idle();
    }

    /** Ann's row, then Edit on her summary. */
    private void editAnn() {
        openClientsTab("INSERT INTO clients(client_Name) VALUES ('Ann')");
        // The inserted row is the only client, so position 0 is that client. The tap opens its
        // summary, where the edit menu item lives.
        shadowOf(list()).performItemClick(0);
        idle();
        shadowOf(dashboard).clickMenuItem(R.id.edit_client);
        idle();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private void click(int id) {
        dashboard.findViewById(id).performClick();
        idle();
    }

    private EditText field(int id) { return dashboard.findViewById(id); }

    private ListView list() { return dashboard.findViewById(R.id.client_list_view); }

    private String clients() {
        // group_concat returns NULL when there are no rows, which the first test checks with
        // assertNull. Because || with a NULL operand yields NULL, a row with any NULL column drops
        // out entirely, so the expected strings rely on empty strings being stored.
        Cursor c = InvoiceDatabaseHelper.instance.database.rawQuery(
                "SELECT group_concat(client_Name||'|'||client_Email||'|'||client_Phone||'|'||client_Status) FROM clients", null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    @Test
    public void addClientRefusesAnEmptyNameAndABadEmail() {
        openClientsTab("DELETE FROM clients");
        click(R.id.add_client_button);
        field(R.id.client_edit_email).setText("ann@");
        // The first save has an empty name, so only the name error is expected. The malformed
        // e-mail is checked on the next save, after a name is entered.
        click(R.id.client_save_button);
        assertEquals(dashboard.getString(R.string.add_client_error_name), field(R.id.client_edit_name).getError());

        field(R.id.client_edit_name).setText("Ann");
        click(R.id.client_save_button);
        assertEquals(dashboard.getString(R.string.add_client_error_email), field(R.id.client_edit_email).getError());
        // A save refused for a bad e-mail must leave the table empty.
        assertNull(clients());

        field(R.id.client_edit_email).setText("ann@example.com");
        click(R.id.client_save_button);
        assertEquals("Client saved", ShadowToast.getTextOfLatestToast());
        // The new row keeps an empty phone and gets status 1.
        assertEquals("Ann|ann@example.com||1", clients());
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void editAClientFromItsSummary() {
        editAnn();
        assertEquals("Ann", field(R.id.client_edit_name).getText().toString());
        field(R.id.client_edit_phone).setText("555-0199");
        click(R.id.client_save_button);
        assertEquals("Ann||555-0199|1", clients());
        // After saving, the summary header shows the client's name.
        assertEquals("Ann", ((TextView) dashboard.findViewById(R.id.businessName)).getText().toString());
    }

    @Test
    public void deleteAClientAfterConfirming() {
        editAnn();
        click(R.id.edit_client_delete_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deletion keeps the row but blanks e-mail and phone and sets status 9. The list then
        // hides it, which is why the adapter count becomes 0.
        assertEquals("Ann|||9", clients());
        // Returning to the list clears the home-as-up flag on the action bar.
        assertEquals(0, dashboard.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void importAContactWhenAllowedAndToastWhenDenied() {
        openClientsTab("DELETE FROM clients");
        click(R.id.add_client_button);
        // Granting before the click lets the permission check pass, so the pick-contact intent is
        // started next.
        shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        click(R.id.import_from_contacts_btn);
        // The permission library starts its own activity. Building it from that intent runs the
        // check, and once it reports back the fragment starts the pick intent, which becomes the
        // next started activity.
        Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        idle();
        Intent pick = shadowOf(dashboard).getNextStartedActivity();
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("Bob Stone", field(R.id.client_edit_name).getText().toString());
        assertEquals("555-0100", field(R.id.client_edit_phone).getText().toString());
        // The third address field joins the region and country columns with ", ".
        assertEquals("Ontario, Canada", field(R.id.client_edit_address3).getText().toString());

        shadowOf(dashboard.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        click(R.id.import_from_contacts_btn);
        TedPermissionActivity asking = Robolectric.buildActivity(TedPermissionActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED, and the resulting toast lists the refused
        // permission in brackets.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        idle();
        assertEquals("Permission Denied\n[android.permission.READ_CONTACTS]", ShadowToast.getTextOfLatestToast());
    }
}
