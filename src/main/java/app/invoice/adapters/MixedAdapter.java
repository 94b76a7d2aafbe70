package app.invoice.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

// SKELETON: compiles only; its issue gives it its behaviour.
public class MixedAdapter extends BaseAdapter {
    public final int mode;
    public Object headersOrContext;
    public ArrayList items;
    public Object inflaterOrOwner;

    public MixedAdapter(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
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
        return new View(parent.getContext());
    }
}
