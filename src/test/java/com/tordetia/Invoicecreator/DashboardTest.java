package com.tordetia.Invoicecreator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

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
import java.nio.file.Files;

import app.invoice.ui.InvoiceDatabaseHelper;
import app.invoice.ui.StoragePermissions;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private ActivityController<Dashboard> controller;

    @After
    public void reset() {
        if (controller != null) controller.pause().stop().destroy();
        if (InvoiceDatabaseHelper.instance != null) InvoiceDatabaseHelper.instance.close();
        InvoiceDatabaseHelper.instance = null;
    }

    private Dashboard start() {
        controller = Robolectric.buildActivity(Dashboard.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String prefix() {
        Cursor c = InvoiceDatabaseHelper.instance.database.rawQuery("SELECT set_InvPrefix FROM settings", null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    @Test
    public void backAtATabRootAsksBeforeLeaving() {
        Dashboard dashboard = start();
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
        final boolean[] launched = {false};
        dashboard.contextHelper = new FakeReviewManager(dashboard) {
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

        Dashboard other = Robolectric.buildActivity(Dashboard.class).setup().get();
        other.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_button).performClick();
        idle();
        assertFalse(other.isFinishing());
    }

    @Test
    public void backupUnderATypedNameAndRestoreIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Dashboard dashboard = start();
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_backup));
        AlertDialog backup = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(backup.getWindow().getDecorView())).setText("monday");
        backup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        File saved = new File(app.getFilesDir(), "Backup/monday.db");
        assertEquals("Backup Completed", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath("invoice.sqlite").toPath()), Files.readAllBytes(saved.toPath()));

        InvoiceDatabaseHelper.instance.database.execSQL("UPDATE settings SET set_InvPrefix=?", new Object[]{"CHANGED"});
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_restore));
        pickFirst((AlertDialog) ShadowDialog.getLatestDialog());
        idle();
        assertEquals("Import Completed", ShadowToast.getTextOfLatestToast());
        assertEquals("INV", prefix());

        // A backup that vanished between listing and picking is not restored.
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_restore));
        assertTrue(saved.delete());
        pickFirst((AlertDialog) ShadowDialog.getLatestDialog());
        idle();
        assertEquals("Unable to import database. Retry", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupNeedsTheStoragePermission() {
        Dashboard dashboard = start();
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_backup));
        assertNotNull(shadowOf(dashboard).getLastRequestedPermission());
        dashboard.onRequestPermissionsResult(1, StoragePermissions.storagePermissions, new int[]{-1, -1});
        assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast());
    }

    private static void pickFirst(AlertDialog dialog) {
        android.widget.ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    private static android.view.View find(android.view.View view) {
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
