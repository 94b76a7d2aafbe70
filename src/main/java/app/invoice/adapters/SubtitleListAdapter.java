/*
 * Binds each Client in items to a client_list_row view, reusing convertView and filling the name
 * and e-mail fields; the caller assigns context and items before the list is shown.
 */
package app.invoice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordetia.Invoicecreator.R;

import java.util.ArrayList;

import app.model.Client;

/** Two-line rows of the client list: the name, and the e-mail under it. */
public class SubtitleListAdapter extends BaseAdapter {
    public Context context;
    public ArrayList items;

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.client_list_row, parent, false);
        }
        // items must hold Client objects, or this cast throws ClassCastException.
        Client client = (Client) items.get(position);
        ((TextView) row.findViewById(R.id.client_row_name)).setText(client.name);
        ((TextView) row.findViewById(R.id.client_row_email)).setText(client.email);
        return row;
    }
}
