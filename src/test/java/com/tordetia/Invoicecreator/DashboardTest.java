/*
 * Drives the Dashboard activity: its tab host with a fragment per tab, back and up navigation, the
 * exit dialog with its rate action, and database backup and restore. start builds the activity
 * through a controller kept in a field, the helpers drain the main looper after each action, and
 * shown finds the screen in the current tab's content frame. InvoiceDatabaseHelper holds a static
 * instance, so reset tears the activity down and closes and clears that instance after each test,
 * keeping each test on its own database.
 */
package com.tordetia.Invoicecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.client.ui.ClientListFragment;
import app.client.ui.EstimateListFragment;
import app.client.ui.InvoiceListFragment;
import app.invoice.ui.InvoiceDatabaseHelper;
import app.invoice2.ClientEditFragment;
import app.settings.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Kept so reset can take the activity through pause, stop and destroy; null when a test never
     * called start.
     */
    private ActivityController<Dashboard> controller;

    @After
    public void reset() {
        // Only the activity made by start is torn down here; activities a test builds directly are
        // not.
        if (controller != null) controller.pause().stop().destroy();
        if (InvoiceDatabaseHelper.instance != null) InvoiceDatabaseHelper.instance.close();
        // Clearing the static field keeps the next test from reaching this test's closed helper.
        InvoiceDatabaseHelper.instance = null;
    }

    private Dashboard start() {
        controller = Robolectric.buildActivity(Dashboard.class).setup();
        // Draining the looper lets fragment transactions committed during setup run before any tab
        // content is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String prefix() {
        // Only the first row is read; the test UPDATEs have no WHERE clause, so they change every
        // row including this one.
        Cursor c = InvoiceDatabaseHelper.instance.database.rawQuery("SELECT set_InvPrefix FROM settings", null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    private static Fragment shown(Dashboard dashboard) {
        // A tab's fragment is registered under the tab's tag in the activity's manager, and the
        // visible screen sits in that fragment's child manager under content_frame, hence the two
        // lookups.
        Fragment container = dashboard.getSupportFragmentManager().findFragmentByTag(dashboard.tabHost.getCurrentTabTag());
        return container.getChildFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static int iconOf(Dashboard dashboard, int tab) {
        // getCreatedFromResId names the drawable resource the icon was loaded from, which is how
        // the selected and plain variants are told apart.
        return shadowOf(((ImageView) dashboard.tabIndicators[tab].findViewById(R.id.tab_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsShowTheirRootListsAndBackAndUpComeBack() {
        Dashboard dashboard = start();
        Class[] roots = {InvoiceListFragment.class, EstimateListFragment.class, ClientListFragment.class, SettingsFragment.class};
        String[] titles = {"Invoices", "Estimates", "Clients", "Settings"};
        // Only the icons of tabs 0 and 3 are checked on every step: each shows its selected
        // variant exactly when its tab is current.
        for (int tab = 3; tab >= 0; tab--) {
            dashboard.tabHost.setCurrentTab(tab);
            idle();
            assertTrue(roots[tab].isInstance(shown(dashboard)));
            assertEquals(titles[tab], dashboard.getSupportActionBar().getTitle().toString());
            assertEquals(tab == 0 ? R.drawable.tab_invoices_selected : R.drawable.tab_invoices, iconOf(dashboard, 0));
            assertEquals(tab == 3 ? R.drawable.tab_settings_selected : R.drawable.tab_settings, iconOf(dashboard, 3));
        }

        // On the clients tab the add button opens ClientEditFragment inside that tab, which turns
        // on the up arrow.
        dashboard.tabHost.setCurrentTab(2);
        idle();
        dashboard.findViewById(R.id.add_client_button).performClick();
        idle();
        assertTrue(shown(dashboard) instanceof ClientEditFragment);
        int options = dashboard.getSupportActionBar().getDisplayOptions();
        assertTrue((options & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // With the edit screen open, back returns to the client list and drops the up arrow
        // instead of asking to exit.
        dashboard.onBackPressed();
        idle();
        assertTrue(shown(dashboard) instanceof ClientListFragment);
        assertEquals(0, dashboard.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        dashboard.findViewById(R.id.add_client_button).performClick();
        idle();
        // The home item returns to the list the same way and must not open the exit dialog that
        // back at a root shows.
        dashboard.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        assertTrue(shown(dashboard) instanceof ClientListFragment);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAtATabRootAsksBeforeLeaving() {
        Dashboard dashboard = start();
        // At a tab root back opens the exit dialog instead of finishing; cancel must close it and
        // leave the activity running.
        dashboard.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(dashboard.isFinishing());

        dashboard.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_button).performClick();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void rateLaunchesTheReviewFlowAndCopesWithoutAStore() {
        Dashboard dashboard = start();
        // A one-element array so the anonymous subclass can set a flag that the test reads
        // afterwards.
        final boolean[] launched = {false};
        // The fake answers locally; the override only records that the flow was reached and keeps
        // its result.
        dashboard.reviewManager = new FakeReviewManager(dashboard) {
            @Override
            public Task<Void> launchReviewFlow(android.app.Activity activity, ReviewInfo info) {
                launched[0] = true;
                return super.launchReviewFlow(activity, info);
            }
        };
        dashboard.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_button).performClick();
        idle();
        assertTrue(launched[0]);

        // A second Dashboard that is not given the fake, so its rate action uses the manager the
        // activity sets up itself; it is not kept in controller, so reset leaves it alone.
        Dashboard other = Robolectric.buildActivity(Dashboard.class).setup().get();
        other.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.rate_button).performClick();
        idle();
        // Without a store app the request fails: the app logs it, starts nothing and the dialog stays.
        java.util.List<org.robolectric.shadows.ShadowLog.LogItem> logs =
                org.robolectric.shadows.ShadowLog.getLogsForTag("InvoiceLog");
        // Only the newest entry under that tag is checked, and only its beginning, so any text
        // after it may differ.
        assertTrue(logs.get(logs.size() - 1).msg.startsWith(
                "review flow not available: com.google.android.play.core.review.ReviewException: -1"));
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(exit.isShowing());
    }

    @Test
    public void backupUnderATypedNameAndRestoreIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Dashboard dashboard = start();
        // With write-ahead logging recent writes sit in a side file, so the SAVED prefix survives
        // the restore only if the backup takes them in.
        InvoiceDatabaseHelper.instance.database.enableWriteAheadLogging(); // as devices keep it
        InvoiceDatabaseHelper.instance.database.execSQL("UPDATE settings SET set_InvPrefix=?", new Object[]{"SAVED"});
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_backup));
        assertNull(shadowOf(dashboard).getLastRequestedPermission()); // none asked on SDK 30 and later
        AlertDialog backup = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(backup.getWindow().getDecorView())).setText("monday");
        backup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The backup is written under the app's files dir as Backup/ plus the typed name plus .db;
        // the last part of the test deletes this file.
        File saved = new File(app.getFilesDir(), "Backup/monday.db");
        assertEquals("Backup Completed", ShadowToast.getTextOfLatestToast());

        // Both changes come after the backup, so a good restore undoes them: the prefix goes back
        // to SAVED and the client list is empty again.
        InvoiceDatabaseHelper.instance.database.execSQL("UPDATE settings SET set_InvPrefix=?", new Object[]{"CHANGED"});
        InvoiceDatabaseHelper.instance.database.execSQL("INSERT INTO clients(client_Name) VALUES ('Ann')");
        // The clients tab is opened first so client_list_view is on screen and its count can be
        // read after the restore.
        dashboard.tabHost.setCurrentTabByTag("clients");
        idle();
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_restore));
        AlertDialog restore = (AlertDialog) ShadowDialog.getLatestDialog();
        // The restore dialog lists backup file names; monday.db is first since it is the only
        // backup.
        assertEquals("monday.db", restore.getListView().getAdapter().getItem(0));
        pickFirst(restore);
        idle();
        assertEquals("Import Completed", ShadowToast.getTextOfLatestToast());
        assertEquals("SAVED", prefix());
        dashboard = controller.get(); // recreated on the restored data
        assertEquals(0, ((ListView) dashboard.findViewById(R.id.client_list_view)).getCount());

        // A backup that vanished between listing and picking is not restored.
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_restore));
        // Deleted after the dialog has built its list, so the name is still offered but its file
        // is gone.
        assertTrue(saved.delete());
        pickFirst((AlertDialog) ShadowDialog.getLatestDialog());
        idle();
        assertEquals("Unable to import database. Retry", ShadowToast.getTextOfLatestToast());
    }

    private static void pickFirst(AlertDialog dialog) {
        android.widget.ListView list = dialog.getListView();
        // performItemClick needs a row view, taken from the adapter for position 0, so the
        // dialog's item listener runs as it would on a tap.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    private static android.view.View find(android.view.View view) {
        // Depth-first search; returns the first EditText found, or null if the tree has none.
        if (view instanceof EditText) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View hit = find(group.getChildAt(i));
                if (hit != null) return hit;
            }
        }
        return null;
    }
}
