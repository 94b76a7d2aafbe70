/*
 * Shows every saved item, ordered by name, and serves as an item picker for the invoice form.
 * onActivityCreated reads the items table into HashMaps, keeping a plain price for the form and a
 * formatted price for display, and binds them to a SimpleAdapter. A tap copies the chosen item
 * into the form's items list as a new line and returns to the form. The add button and a long
 * press open the item editor instead.
 */
package app.client.ui;

import com.tordetia.Invoicecreator.R;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.invoice.ui.InvoiceDatabaseHelper;
import app.invoice.ui2.ContainerFragment;
import app.invoice2.AddInvoiceFragment;
import app.invoice2.ItemEditFragment;
import bundles.BundleUtils;
import utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the saved items by name; the form opens it with callerType 2. A tap adds the item as a line
 * to the form tagged add_invoice_tag. Add and long-press open ItemEditFragment to create, change or
 * delete a saved item.
 */
public class ItemListFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public int callerType;
    /**
     * Rows kept in adapter order, so a list position indexes straight into this list.
     */
    public ArrayList items;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_list, null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.items_title_items));
        }
    }

    /**
     * A null id opens an empty editor.
     */
    public final void openItem(String itemId) {
        ItemEditFragment editor = new ItemEditFragment();
        editor.itemId = itemId;
        // Shown through the parent ContainerFragment; the cast requires this fragment to be nested
        // inside one.
        editor.setArguments(BundleUtils.createBundle("fragment_tag", "edit_item_tag"));
        ((ContainerFragment) getParentFragment()).showFragment(editor, true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.items_add_button) {
            openItem(null);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        HashMap item = (HashMap) items.get(position);
        // Looked up among the parent's child fragments; when no form is there, the tap does
        // nothing.
        Fragment invoiceForm = getParentFragment().getChildFragmentManager().findFragmentByTag("add_invoice_tag");
        if (invoiceForm != null) {
            // quantity 1 and no discount, so the line total is the price
            HashMap line = new HashMap();
            line.put("inv_UniqueID", "");
            line.put("inv_ItemID", item.get("item_ID"));
            line.put("inv_ItemName", item.get("item_Name"));
            line.put("inv_ItemPrice", item.get("item_Price"));
            line.put("inv_ItemQuantity", "1");
            line.put("inv_ItemDiscountType", "2");
            line.put("inv_ItemDiscount", "0");
            line.put("inv_Taxable", item.get("item_Taxable"));
            line.put("inv_ItemDesc", item.get("item_Description"));
            line.put("inv_ItemTotal", item.get("item_Price"));
            line.put("row_index", "-1");
            ((AddInvoiceFragment) invoiceForm).items.add(line);
            // The line is appended straight to the form's own list before the pop, so the form
            // finds it when it shows again. Flag 0 pops back to the entry named add_invoice_tag
            // without removing that entry, and the pop finishes before this call returns.
            getParentFragment().getChildFragmentManager().popBackStackImmediate("add_invoice_tag", 0);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        openItem((String) ((HashMap) items.get(position)).get("item_ID"));
        // Returning true consumes the long press, so the ordinary click does not also fire.
        return true;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh list is built each time the activity is created, so items saved in the editor
        // appear when this screen is built again.
        items = new ArrayList();
        Cursor cursor = InvoiceDatabaseHelper.getInstance(getActivity()).database.rawQuery(
                "SELECT * FROM items ORDER BY item_Name ASC", null);
        while (cursor.moveToNext()) {
            HashMap item = new HashMap();
            item.put("item_ID", cursor.getString(cursor.getColumnIndex("item_ID")));
            item.put("item_Name", cursor.getString(cursor.getColumnIndex("item_Name")));
            double price = cursor.getDouble(cursor.getColumnIndex("item_Price"));
            // item_Price keeps a plain decimal string that the form line reuses as both price and
            // total; price_text is the formatted amount shown in the row.
            item.put("item_Price", AppUtils.formatDecimal(price));
            item.put("price_text", AppUtils.formatAmount(price));
            // Any non-zero stored value becomes "1": 2 gives "1" and 0 gives "0".
            item.put("item_Taxable", cursor.getInt(cursor.getColumnIndex("item_Taxable")) != 0 ? "1" : "0");
            item.put("item_Description", AppUtils.clean(cursor.getString(cursor.getColumnIndex("item_Description"))));
            items.add(item);
        }
        cursor.close();

        ListView listView = getActivity().findViewById(R.id.items_list_view);
        // Only the name and the formatted price are bound; the other keys ride along for
        // onItemClick.
        listView.setAdapter(new SimpleAdapter(getActivity(), items, R.layout.item_list_row,
                new String[]{"item_Name", "price_text"}, new int[]{R.id.item_row_name, R.id.item_row_price}));
        listView.setEmptyView(getActivity().findViewById(R.id.items_empty_view));
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        getActivity().findViewById(R.id.items_add_button).setOnClickListener(this);
    }
}
