/*
 * Shows the active clients (status 1) sorted by name and lets the user add, open or delete them
 * inside a ContainerFragment. onActivityCreated loads the rows into the clients list, hands that
 * same list to a SubtitleListAdapter, and wires the add button, row taps and the context menu.
 * onCreateContextMenu records selectedPosition, which onContextItemSelected then uses to find the
 * client to delete. Deleting sets client_Status to 9 instead of removing the row, so the client
 * drops out of the status-1 query. New screens replace this one through the parent container's
 * back stack.
 */
package app.client.ui;

import com.tordetia.Invoicecreator.R;
import androidx.appcompat.app.AppCompatActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import bundles.BundleUtils;
import app.invoice.adapters.SubtitleListAdapter;
import app.invoice.ui.InvoiceDatabaseHelper;
import app.invoice.ui2.ContainerFragment;
import app.invoice2.ClientEditFragment;
import app.invoice3.InvoiceSummaryFragment;
import app.model.Client;

import androidx.appcompat.app.ActionBar;


import java.util.ArrayList;

public class ClientListFragment extends Fragment implements View.OnClickListener {
    /**
     * The adapter's items point at this same list, so removing an entry here and calling
     * notifyDataSetChanged is enough to update the rows.
     */
    public ArrayList clients;
    /**
     * Stays -1 until a context menu is opened on a row; the delete branch does nothing while it is
     * negative.
     */
    public int selectedPosition = -1;
    /**
     * Only copied into ClientEditFragment.mode by openClient; nothing here sets it, so it stays 0
     * unless set from outside.
     */
    public int ownerId;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout parameters are not applied to the
        // root view.
        return inflater.inflate(R.layout.fragment_client_list, null);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Set on every resume, so the title comes back after a pushed editor or summary is popped.
        String titleStr = getActivity().getResources().getString(R.string.title_clients);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleStr);
        }
    }

    /**
     * A null id opens an empty editor tagged add_client_tag, otherwise the summary view. Both are
     * added to the back stack, and the cast requires the parent fragment to be a ContainerFragment.
     */
    public final void openClient(String clientId) {
        if (clientId == null) {
            Bundle bundle = BundleUtils.createBundle("fragment_tag", "add_client_tag");
            ClientEditFragment editor = new ClientEditFragment();
            editor.mode = ownerId;
            // Always null in this branch, so the editor opens with no client loaded.
            editor.clientId = clientId;
            editor.setArguments(bundle);
            ((ContainerFragment) this.getParentFragment()).showFragment(editor, true);
        } else {
            Bundle bundle = BundleUtils.createBundle("fragment_tag", "view_client_tag");
            InvoiceSummaryFragment viewer = new InvoiceSummaryFragment();
            viewer.clientId = clientId;
            viewer.setArguments(bundle);

            ((ContainerFragment) getParentFragment()).showFragment(viewer, true);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_client_button) {
            Log.d("InvoiceLog", "Add Button clicked");
            // A null id sends openClient into its add branch.
            openClient(null);
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.client_list_view) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.client_list_context_menu, menu);
            // Kept for onContextItemSelected, which uses it as an index into clients.
            this.selectedPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A new list on each onActivityCreated() call, filled fresh from the database and handed to a new adapter.
        clients = new ArrayList();
        Log.d("InvoiceLog", "Client List OAC Created");
        this.clients.clear();
        InvoiceDatabaseHelper dbHelper = InvoiceDatabaseHelper.getInstance(getActivity());
        // Only status-1 rows are read, so clients soft-deleted to status 9 never appear. The empty
        // argument array matches a query with no placeholders.
        Cursor cursor = dbHelper.database.rawQuery("SELECT client_ID,client_Name,client_Email FROM clients WHERE client_Status=1 ORDER BY client_Name ASC",
                new String[0]);

        // On an empty result isAfterLast is already true, so the loop body never runs and the
        // empty_list_view is shown instead.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String clientID = cursor.getString(cursor.getColumnIndex("client_ID"));
            String clientName = cursor.getString(cursor.getColumnIndex("client_Name"));
            String clientEmail = cursor.getString(cursor.getColumnIndex("client_Email"));
            Client client = new Client();
            client.id = clientID;
            client.name = clientName;
            client.email = clientEmail;
            this.clients.add(client);

            cursor.moveToNext();
        }

        cursor.close();

        SubtitleListAdapter adapter = new SubtitleListAdapter();
        adapter.context = getActivity();
        adapter.items = clients;
        // The views are looked up on the activity, so they must already be attached when
        // onActivityCreated runs.
        ListView listView = getActivity().findViewById(R.id.client_list_view);
        listView.setAdapter(adapter);
        listView.setEmptyView(getActivity().findViewById(R.id.empty_list_view));
        final FloatingActionButton addButton = getActivity().findViewById(R.id.add_client_button);
        addButton.setOnClickListener(this);

        listView.setOnItemClickListener(new ListRowClickListener(2, this));
        // Enables the long-press menu that onCreateContextMenu builds and onContextItemSelected
        // handles.
        this.registerForContextMenu(listView);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_hardDelete) {
            Log.d("InvoiceLog", "Delete Item Selected");
            if (this.selectedPosition >= 0) {
                Client client = (Client)clients.get(selectedPosition);
                String clientID = client.id;
                // Removed from memory before the database update; for example, deleting position 2
                // of 5 clients leaves 4, and the adapter refresh shows those 4.
                clients.remove(selectedPosition);
                String[] clientIdArgs = new String[]{clientID};
                InvoiceDatabaseHelper helper = InvoiceDatabaseHelper.getInstance(getActivity());
                // A soft delete: the row stays in the table but is no longer matched by the
                // status-1 query.
                helper.database.execSQL("UPDATE clients SET client_Status=9 WHERE client_ID=?", clientIdArgs);
                ((SubtitleListAdapter)((ListView) getActivity().findViewById(R.id.client_list_view)).getAdapter()).notifyDataSetChanged();
            }
        }
        if (item.getItemId() == R.id.cm_plus) {
            Bundle bundle = BundleUtils.createBundle("fragment_tag", "add_client_tag");
            ClientEditFragment editor = new ClientEditFragment();
            // Unlike openClient, this path passes -1 as the mode rather than ownerId.
            editor.mode = -1;
            editor.clientId = null;
            editor.setArguments(bundle);

            ((ContainerFragment) getParentFragment()).showFragment(editor, true);
        }
        // Returns true for every item, including ids matched by neither branch.
        return true;
    }
}
