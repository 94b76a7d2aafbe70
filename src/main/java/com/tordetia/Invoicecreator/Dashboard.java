/*
 * Hosts the four main sections in a FragmentTabHost and handles navigation and database backup.
 * onCreate first copies the currency symbol from the settings table into AppUtils, so every amount
 * drawn later uses it. It then builds one custom indicator per tab and keeps those views, so
 * applyTabIcons can swap icons when DashboardTabListener reports a change. Back is first offered
 * to the current tab's ContainerFragment, and the exit dialog appears only when that container
 * does not handle it. Backup and restore go through a permission step before Android 11, then
 * through a dialog built over the Backup folder.
 */
package com.tordetia.Invoicecreator;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import app.invoice.ui.BackupRestoreDialogListener;
import app.invoice.ui.DashboardExitListener;
import app.invoice.ui.DashboardTabListener;
import app.invoice.ui.DialogCancelOrDismissListener;
import app.invoice.ui.DialogDismissListener;
import app.invoice.ui.InvoiceDatabaseHelper;
import app.invoice.ui.ReviewRequestListener;
import app.invoice.ui.StoragePermissions;
import app.invoice.ui2.ClientContainerFragment;
import app.invoice.ui2.ContainerFragment;
import app.invoice.ui2.InvoiceContainerFragment;
import app.invoice.ui2.EstimateContainerFragment;
import app.invoice.ui2.SettingsContainerFragment;
import utils.AppUtils;

/**
 * The main screen: one tab per ContainerFragment (invoices, estimates, clients, settings). Back and
 * Up go to the current tab's container; at a tab's root they ask before leaving. The options menu
 * backs the database up into files/Backup and restores it from there.
 */
public class Dashboard extends AppCompatActivity {
    /**
     * The request codes double as permission request codes, so onRequestPermissionsResult can pass
     * its code straight to showStorageDialog.
     */
    private static final int BACKUP_REQUEST = 1;
    private static final int RESTORE_REQUEST = 2;
    /**
     * The four tab arrays and the containers array in onCreate are matched by index, so they must
     * keep the same length and order.
     */
    private static final String[] TAB_TAGS = {"invoices", "estimates", "clients", "settings"};
    private static final int[] TAB_TITLES = {R.string.title_invoices, R.string.title_estimates,
            R.string.title_clients, R.string.title_settings};
    private static final int[] TAB_ICONS = {R.drawable.tab_invoices, R.drawable.tab_estimates,
            R.drawable.tab_clients, R.drawable.tab_settings};
    private static final int[] TAB_ICONS_SELECTED = {R.drawable.tab_invoices_selected,
            R.drawable.tab_estimates_selected, R.drawable.tab_clients_selected, R.drawable.tab_settings_selected};

    /** The in-app review manager; ReviewRequestListener asks it for a review flow. */
    public ReviewManager reviewManager;
    public FragmentTabHost tabHost;
    public final View[] tabIndicators = new View[TAB_TAGS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Cursor cursor = InvoiceDatabaseHelper.getInstance(this).database
                .rawQuery("SELECT set_CurrencySymbol FROM settings", null);
        // With no settings row, the symbol keeps its current value, which starts as "$".
        if (cursor.moveToFirst()) {
            AppUtils.currencySymbol = cursor.getString(0);
        }
        cursor.close();
        reviewManager = ReviewManagerFactory.create(this);

        tabHost = findViewById(android.R.id.tabhost);
        // setup has to run before any addTab. Tab fragments go into realtabcontent, tagged with
        // their tab tag, and onBackPressed looks them up by that tag.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        Class[] containers = {InvoiceContainerFragment.class, EstimateContainerFragment.class,
                ClientContainerFragment.class, SettingsContainerFragment.class};
        for (int i = 0; i < TAB_TAGS.length; i++) {
            View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
            ((TextView) indicator.findViewById(R.id.tab_title)).setText(TAB_TITLES[i]);
            tabIndicators[i] = indicator;
            tabHost.addTab(tabHost.newTabSpec(TAB_TAGS[i]).setIndicator(indicator), containers[i], null);
        }
        tabHost.setOnTabChangedListener(new DashboardTabListener(this));
        // Called once here because the listener is attached after the first tab is already
        // current, so no change event sets the first icons.
        applyTabIcons();
    }

    /** The current tab shows its selected icon, the others their plain one. */
    public void applyTabIcons() {
        for (int i = 0; i < tabIndicators.length; i++) {
            // Example: on the clients tab getCurrentTab is 2, so only index 2 gets
            // tab_clients_selected.
            boolean selected = i == tabHost.getCurrentTab();
            ((ImageView) tabIndicators[i].findViewById(R.id.tab_icon))
                    .setImageResource(selected ? TAB_ICONS_SELECTED[i] : TAB_ICONS[i]);
        }
    }

    /** Shows or hides the tab bar (the signature screen hides it while drawing). */
    public void setTabBarVisible(boolean visible) {
        tabHost.getTabWidget().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Before the tab's fragment is attached, this lookup gives null and the exit dialog is
        // shown.
        Fragment container = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
        // A true result means Back was handled inside the tab, so the exit dialog is skipped.
        if (container instanceof ContainerFragment && ((ContainerFragment) container).popFragment()) {
            return;
        }
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.findViewById(R.id.exit_button).setOnClickListener(new DashboardExitListener(this));
        dialog.findViewById(R.id.rate_button).setOnClickListener(new ReviewRequestListener(this));
        dialog.findViewById(R.id.cancel_button).setOnClickListener(new DialogDismissListener(dialog));
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up goes through the same Back logic, so it also pops inside the tab or asks before
            // leaving.
            onBackPressed();
            return true;
        }
        if (id == R.id.action_backup || id == R.id.action_restore) {
            int request = id == R.id.action_backup ? BACKUP_REQUEST : RESTORE_REQUEST;
            // From Android 11 the permission request is skipped and the dialog opens at once.
            // Older versions need every permission in StoragePermissions granted first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || storageGranted()) {
                showStorageDialog(request);
            } else {
                ActivityCompat.requestPermissions(this, StoragePermissions.storagePermissions, request);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean storageGranted() {
        for (String permission : StoragePermissions.storagePermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result arrays are not read. The permissions are checked again, so a partial grant
        // still ends in the denial toast.
        if (storageGranted()) {
            showStorageDialog(requestCode);
        } else {
            Toast.makeText(this, R.string.storage_permission_denied, Toast.LENGTH_SHORT).show();
        }
    }

    private void showStorageDialog(int request) {
        File folder = new File(getFilesDir(), "Backup");
        // Creates the folder if needed, so both the backup path and the restore listing point at
        // an existing directory.
        folder.mkdirs();
        InvoiceDatabaseHelper helper = InvoiceDatabaseHelper.getInstance(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (request == BACKUP_REQUEST) {
            EditText name = new EditText(this);
            builder.setTitle(R.string.backup_title).setView(name)
                    .setPositiveButton(R.string.backup_title, new BackupRestoreDialogListener(name, folder.getPath() + "/", helper));
        } else {
            // Only names ending in .db are offered for restore.
            File[] backups = folder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String fileName) {
                    return fileName.endsWith(".db");
                }
            });
            // File ordering compares path names, which gives a name-ordered list. names and
            // backups share indexes, so a tapped row selects the matching file.
            Arrays.sort(backups);
            String[] names = new String[backups.length];
            for (int i = 0; i < backups.length; i++) {
                names[i] = backups[i].getName();
            }
            builder.setTitle(R.string.restore_title)
                    .setItems(names, new BackupRestoreDialogListener(this, helper, backups));
        }
        builder.setNegativeButton(R.string.cancel, new DialogCancelOrDismissListener(0)).show();
    }
}
