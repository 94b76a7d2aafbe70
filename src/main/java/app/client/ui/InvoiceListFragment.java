/*
 * One invoices list is shared with the adapter, and reloadInvoices clears and refills it in place
 * and then notifies the adapter. Sort choices come back through onSortChanged, which requeries
 * only when the field or the order actually changed. A long press stores selectedPosition and
 * titles the menu with that invoice's number, and the chosen action reads the same position.
 * Delete asks for confirmation and hands the work to ConfirmActionClickListener; duplicate first
 * runs a row-count check and then copies the row.
 */
package app.client.ui;

import com.tordetia.Invoicecreator.R;
import app.cache.ChoiceOption;
import app.cache.ListChoiceDialog;

import utils.AppUtils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import bundles.BundleUtils;
import app.invoice.InvoiceUtils;
import app.invoice.adapters.InvoiceAdapter;
import app.invoice.ui.InvoiceDatabaseHelper;
import app.invoice.ui2.ContainerFragment;
import app.invoice2.AddInvoiceFragment;
import app.invoice2.ConfirmActionClickListener;
import app.invoice.ui.DialogCancelOrDismissListener;
import app.sort.SortListener;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;


import network.cache.CacheStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists invoices (document type 1), the sibling of EstimateListFragment: the Invoices tab shows all
 * of them; the client summary opens it for one client and company. showArchived picks the
 * archived or the active ones. Sorting, delete and duplicate work as in the estimate list.
 */
public class InvoiceListFragment extends Fragment
        implements View.OnClickListener, SortListener {
    /**
     * Together with businessId and clientId this filters queryInvoiceList; all three must be set
     * before onCreateView, because the first load runs there.
     */
    public boolean showArchived;
    public String businessId = "";
    public String clientId = "";
    /**
     * Set in onCreateView; onResume, the menus and reloadInvoices all use it, so they rely on
     * onCreateView having run first.
     */
    public AppCompatActivity activity;
    public ArrayList invoices;
    public InvoiceAdapter adapter;
    /**
     * Index from the last context menu; duplicate reads it without a range check.
     */
    public int selectedPosition = -1;
    /**
     * Saved by openInvoiceEditor and restored in onResume, so returning from the editor keeps the
     * list where it was.
     */
    public int scrollPosition = 0;
    /**
     * sortField and sortOrder are both passed to queryInvoiceList and preselect the two choice
     * lists in the sort dialog.
     */
    public int sortField = 0;
    public int sortOrder = 0;

    @Override
    public final void onPause() {
        super.onPause();
        // Turned off while paused and back on in onResume, so the sort item shows only while this
        // fragment is in front.
        setHasOptionsMenu(false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike ClientListFragment, the views here are found on the new root, so they exist
        // before the fragment is attached.
        View root = inflater.inflate(R.layout.fragment_invoice_list, null);
        this.activity = (AppCompatActivity) getActivity();

        ListView list = root.findViewById(R.id.listView);
        list.setEmptyView(root.findViewById(R.id.empty_list_view));
        root.findViewById(R.id.addInvoiceButton).setOnClickListener(this);
        root.findViewById(R.id.layInvoice).setOnClickListener(this);
        root.findViewById(R.id.button14).setOnClickListener(this);

        // Kept across view recreations so that an existing adapter still points at the same list.
        if (invoices == null) {
            invoices = new ArrayList();
        }
        // On the first call the adapter is still null, so nothing is notified; the new adapter is
        // then given the already-filled list.
        reloadInvoices();
        if (adapter == null) {
            adapter = new InvoiceAdapter();
            adapter.context = activity;
            adapter.items = invoices;
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ListRowClickListener(3, this));
        registerForContextMenu(list);
        return root;
    }

    @Override
    public final void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_invoices));
        }
        // Looked up on the activity, since by onResume the fragment's view is attached.
        ListView list = activity.findViewById(R.id.listView);
        list.setSelection(scrollPosition);
        // Redraws the visible rows so that edits made in the editor show without a reload.
        list.invalidateViews();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.invoice_list_menu, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sort) {
            ListChoiceDialog dialog = new ListChoiceDialog(activity);
            dialog.title = getString(R.string.sort_by);
            dialog.listener = this;
            dialog.options = new ChoiceOption[] {
                    new ChoiceOption(sortField, new String[] {"Invoice Number", "Invoice Date"}),
                    new ChoiceOption(sortOrder, new String[] {"Desc", "Asc"}),
            };
            dialog.showDialog();
        }
        // Returns false even for the sort item, so other handlers still see every menu selection.
        return false;
    }

    public final void reloadInvoices() {
        invoices.clear();
        invoices.addAll(InvoiceUtils.queryInvoiceList(1, 1, clientId, businessId, showArchived, sortField, sortOrder, activity));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void openInvoiceEditor(String invoiceID) {
        ListView list = activity.findViewById(R.id.listView);
        // With no visible rows there is no child 0, and the previous scrollPosition is kept.
        View view = list.getChildAt(0);
        if (view != null) {
            this.scrollPosition = list.getFirstVisiblePosition();
        }
        AddInvoiceFragment editor = new AddInvoiceFragment();
        editor.invoiceId = invoiceID;
        // Marks the editor as working on an invoice; a null invoiceID from the add button opens a
        // new one.
        editor.documentType = 1;
        editor.setArguments(BundleUtils.createBundle("fragment_tag", "add_invoice_tag"));
        ((ContainerFragment) getParentFragment()).showFragment(editor, true);
    }

    @Override
    public final void onSortChanged(int[] order) {
        // For example, order {1, 0} while sortField is 0 changes the field and requeries; {0, 0}
        // does nothing.
        if (order[0] != sortField || order[1] != sortOrder) {
            sortField = order[0];
            sortOrder = order[1];
            reloadInvoices();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.addInvoiceButton) {
            openInvoiceEditor(null);
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.listView) {
            activity.getMenuInflater().inflate(R.menu.invoice_list_context_menu, menu);
            selectedPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            // Each row is a HashMap keyed by column name; inv_Number and inv_ID are read from it.
            HashMap invoice = (HashMap) invoices.get(selectedPosition);
            menu.setHeaderTitle("Invoice " + invoice.get("inv_Number").toString());
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_hardDelete) {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.delete_invoice_title))
                    .setMessage(getString(R.string.delete_invoice_message))
                    .setPositiveButton(getString(R.string.delete), new ConfirmActionClickListener(6, this))
                    .setNegativeButton(getString(R.string.cancel), new DialogCancelOrDismissListener(8))
                    .create().show();
        }
        if (item.getItemId() == R.id.item_duplicate) {
            // The same limit as EstimateListFragment: without the stored purchase value (2014846)
            // no copy is made once the invoice table holds 50000 rows of any type.
            boolean unlimited = false;
            try {
                unlimited = new CacheStore(activity).getStoredInt() == 2014846;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!unlimited) {
                SQLiteDatabase db = InvoiceDatabaseHelper.getInstance(activity).database;
                Cursor count = db.rawQuery("SELECT count(*) as cnt from invoice", null);
                // moveToFirst is false on an empty result, which counts as not full.
                boolean full = count.moveToFirst() && count.getInt(0) >= 50000;
                count.close();
                if (full) {
                    AppUtils.showAlert(activity, "Upgrade to PRO", "Please subscribe to Monthly or Annual plan to create unlimited invoices/estimates.");
                    // Returns false here, unlike the true at the end, leaving the item unhandled.
                    return false;
                }
            }
            // Uses the position stored by the last onCreateContextMenu.
            HashMap invoice = (HashMap) invoices.get(selectedPosition);
            // The toast and the reload (which brings in the copy) happen only when
            // duplicateInvoice returns something other than an empty string.
            if (!InvoiceUtils.duplicateInvoice(activity, invoice.get("inv_ID").toString()).equals("")) {
                Toast.makeText(activity, getString(R.string.invoice_duplicated), Toast.LENGTH_SHORT).show();
                reloadInvoices();
            }
        }
        return true;
    }
}
