/*
 * Shows the saved estimates in a ListView backed by InvoiceAdapter and sends taps and menu actions
 * on to other screens. Rows come from InvoiceUtils.queryInvoiceList as HashMaps and are refilled
 * into one shared list whenever the sort changes or a duplicate is made. A tap goes through
 * ListRowClickListener to openInvoiceEditor, which records the scroll position that onResume
 * restores. A long press opens a context menu, and its row index stays in selectedPosition until
 * an item is chosen. The options menu, and with it the sort dialog, is enabled only between
 * onResume and onPause.
 */
package app.client.ui;

import com.tordetia.Invoicecreator.R;
import app.cache.ChoiceOption;
import app.cache.ListChoiceDialog;

import utils.AppUtils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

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
 * Lists rows of document type 4, the same type given to the editor. Supports sorting, scroll
 * restore, and delete and duplicate from the context menu.
 */
public class EstimateListFragment extends Fragment
        implements View.OnClickListener, SortListener {
    /**
     * Set in onActivityCreated and, if still null, in onResume; reloadInvoices, openInvoiceEditor
     * and the context actions read it.
     */
    public AppCompatActivity activity;
    /**
     * Raw list of HashMap rows, read here through their inv_ID and inv_Number keys.
     */
    public ArrayList invoices;
    public InvoiceAdapter adapter;
    /**
     * Set when the context menu opens and read by onContextItemSelected().
     */
    public int selectedPosition = -1;
    /**
     * First visible row saved in openInvoiceEditor and shown at the top again in onResume().
     */
    public int scrollPosition = 0;
    /**
     * Indexes picked in the sort dialog; 0 matches the first label of sortFields and sortOrders.
     */
    public int sortField = 0;
    public int sortOrder = 0;

    /**
     * Pairs with setHasOptionsMenu(true) in onResume, so the sort item is offered only while this
     * list is in front.
     */
    @Override
    public final void onPause() {
        super.onPause();
        setHasOptionsMenu(false);
    }

    /**
     * Runs on every onCreateView: it binds the list, its empty view and the buttons, and fills
     * invoices before the adapter is attached.
     */
    private void initViewOnCreate(View root) {
        ListView list = root.findViewById(R.id.listView);
        list.setEmptyView(root.findViewById(R.id.empty_list_view));

        final FloatingActionButton add = root.findViewById(R.id.addInvoiceButton);
        add.setOnClickListener(this);

        LinearLayout layInvoice = root.findViewById(R.id.layInvoice);
        layInvoice.setOnClickListener(this);
        Button btnMisc = root.findViewById(R.id.button14);
        btnMisc.setOnClickListener(this);

        // Created once and then only refilled, because the adapter keeps a reference to this same
        // list.
        if (invoices == null) {
            invoices = new ArrayList();
        }

        // On the first pass no adapter exists yet, so no notify happens; later passes notify the
        // existing adapter.
        reloadInvoices();

        // Reused when the view is recreated, keeping the context from its first creation.
        if (adapter == null) {
            adapter = new InvoiceAdapter();
            adapter.context = getActivity();
            adapter.items = invoices;
        }

        Log.d("InvoiceLog", invoices.toString());

        list.setAdapter(adapter);

        // Code 3 makes the listener pass the tapped row's inv_ID to openInvoiceEditor.
        list.setOnItemClickListener(new ListRowClickListener(3, this));
        // Long-pressing a row now calls onCreateContextMenu with that row's position.
        registerForContextMenu(list);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.invoice_list_menu, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The label order fixes what the indexes kept in sortField and sortOrder mean, and those
        // indexes go straight to queryInvoiceList.
        String[] sortFields = new String[] {"Estimate Number", "Estimate Date"};
        String[] sortOrders = new String[] {"Desc", "Asc"};
        switch (item.getItemId()) {
            case R.id.action_sort:
                ListChoiceDialog dialog = new ListChoiceDialog(getActivity());
                dialog.title = getString(R.string.sort_by);
                dialog.listener = this;
                // Field group first, order group second; onSortChanged relies on this order in the
                // int array it receives.
                dialog.options = new ChoiceOption[] {
                        new ChoiceOption(sortField, sortFields),
                        new ChoiceOption(sortOrder, sortOrders),
                };

                dialog.showDialog();
                break;
        }
        // Returns false even after showing the dialog.
        return false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the view is wired and filled before it is returned.
        View root = inflater.inflate(R.layout.fragment_invoice_list, null);
        initViewOnCreate(root);
        return root;
    }


    @Override
    public final void onResume() {
        super.onResume();

        // Falls back to getActivity(); if that is also null, nothing is updated.
        if(this.activity == null)
        {
            this.activity = (AppCompatActivity) this.getActivity();
        }

        if(this.activity == null)
        {
            return;
        }

        this.setHasOptionsMenu(true);

        /*
         * Update action bar title if required.
         */

        ActionBar actionBar = this.activity.getSupportActionBar();
        String titleStr = this.getString(R.string.title_estimates);
        if (actionBar != null) {
            actionBar.setTitle(titleStr);
        }

        // Scroll view code below

        ListView list = this.activity.findViewById(R.id.listView);
        // The list is looked up through the activity, not the fragment's root. This puts the row
        // saved by openInvoiceEditor back at the top, and invalidateViews rebinds the visible rows
        // from the adapter's current items.
        list.setSelection(this.scrollPosition);
        list.invalidateViews();
    }

    public final void reloadInvoices() {
        // Refills the same list in place instead of replacing it, since the adapter holds this
        // reference.
        invoices.clear();

        // 4 selects the estimate document type; the sort indexes pass through unchanged, so the
        // rows arrive already ordered.
        ArrayList rows = InvoiceUtils.queryInvoiceList(4, 1, "", "", false, sortField, sortOrder, activity);
        invoices.addAll(rows);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void openInvoiceEditor(String invoiceID) {
        // Saving the scroll here lets onResume return to the same rows when this list comes back
        // to the front.
        ListView list = activity.findViewById(R.id.listView);
        View view = list.getChildAt(0);
        // An empty list has no child at index 0, so the position saved earlier is kept.
        if (view != null) {
            this.scrollPosition = list.getFirstVisiblePosition();
        }

        // add_invoice_tag is also the name that ItemListFragment and ListRowClickListener use to
        // find this editor from the pickers.
        Bundle bundle = BundleUtils.createBundle("fragment_tag", "add_invoice_tag");
        AddInvoiceFragment editor = new AddInvoiceFragment();
        if (invoiceID != null) {
            editor.invoiceId = invoiceID;
        }

        editor.documentType = 4;

        editor.setArguments(bundle);

        ((ContainerFragment) getParentFragment()).showFragment(editor, true);
    }

    @Override
    public final void onSortChanged(int[] order) {
        // order[0] is the field and order[1] the direction. Picking the current choice again skips
        // the reload.
        if (order[0] != sortField || order[1] != sortOrder) {
            // Example: with (0, 0) stored, picking Estimate Date and Asc gives {1, 1}; both
            // differ, so both are stored and the rows are queried again.
            sortField = order[0];
            sortOrder = order[1];
            reloadInvoices();
        }
    }

    /**
     * Only the floating add button acts, calling openInvoiceEditor with a null id, which leaves
     * editor.invoiceId unset.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.addInvoiceButton) {
            Log.d("InvoiceLog", "Add Button clicked");
            this.openInvoiceEditor(null);
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the list registered in initViewOnCreate gets this menu.
        if (v.getId() == R.id.listView) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.invoice_list_context_menu, menu);
            // Kept because onContextItemSelected gets no row index of its own; the duplicate
            // action reads it from here.
            selectedPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            // The header shows inv_Number of the long-pressed row.
            HashMap estimate = (HashMap) invoices.get(selectedPosition);
            menu.setHeaderTitle("Estimate " + estimate.get("inv_Number").toString());
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached so later callbacks can use the activity without calling getActivity() again.
        this.activity = (AppCompatActivity) this.getActivity();
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_hardDelete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            String title = this.getString(R.string.delete_estimate_title);
            builder.setTitle(title);
            builder.setMessage(this.getString(R.string.delete_estimate_message));
            // Deletion runs only through this confirm listener, which receives this fragment.
            builder.setPositiveButton(this.getString(R.string.delete), new ConfirmActionClickListener(6, this));
            builder.setNegativeButton(this.getString(R.string.cancel), new DialogCancelOrDismissListener(8));
            builder.create().show();
        }

        if (item.getItemId() == R.id.item_duplicate) {
            AppCompatActivity activity = this.activity;
            // invLimit starts true and turns false only when the count is checked and reaches the
            // limit, so a skipped check allows the duplicate.
            boolean invLimit = true;
            boolean unlimited = false;

            try {
                // A stored value of 2014846 skips the row limit; a read error leaves unlimited
                // false.
                unlimited = new CacheStore(activity).getStoredInt() == 2014846;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!unlimited) {
                // Counts every row in invoice, whatever its document type.
                String query = "SELECT count(*) as cnt from invoice";
                SQLiteDatabase db = InvoiceDatabaseHelper.getInstance(activity).database;
                // count(*) returns a single row, so the loop body runs once.
                Cursor c_count = db.rawQuery(query, null);
                if (c_count != null) {
                    while(c_count.moveToNext()) {
                        int count;
                        try {
                            count = c_count.getInt(0);
                        } catch (Throwable throwable) {
                            c_count.close();
                            // The cursor is closed before the error is passed up, because the
                            // close below would be skipped.
                            throw throwable;
                        }
                        // At 50000 rows or more duplication is refused with an alert, and false is
                        // returned.
                        if (count >= 50000) {
                            // Example: 49999 rows still allow a copy; 50000 does not.
                            invLimit = false;
                        }
                        c_count.close();
                    }
                }
            }
            if (!invLimit) {
                AppUtils.showAlert(activity, "Upgrade to PRO", "Please subscribe to Monthly or Annual plan to create unlimited invoices/estimates.");
                return false;
            }
            try {
                // Reads the row chosen when the context menu opened; any failure in this block,
                // such as a missing inv_ID, is caught and shown as a retry toast.
                HashMap estimate = (HashMap) this.invoices.get(selectedPosition);
                String invoiceID = estimate.get("inv_ID").toString();
                String duplicatedID = InvoiceUtils.duplicateInvoice(activity, invoiceID);
                // An empty id means no copy was reported and no toast is shown.
                if (!duplicatedID.equals("")) {
                    Toast.makeText(activity, this.getString(R.string.estimate_duplicated), Toast.LENGTH_SHORT).show();
                    // Reloaded so the copy shows at once.
                    reloadInvoices();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                Toast.makeText(activity, "Unable to duplicate. Retry", Toast.LENGTH_SHORT).show();
            }
        }
        // Returns true on every path except the refused duplicate.
        return true;
    }

}
