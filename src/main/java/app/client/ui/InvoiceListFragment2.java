package app.client.ui;

import androidx.fragment.app.Fragment;

// SKELETON: compiles only; its issue gives it its behaviour.
public class InvoiceListFragment2 extends Fragment {
    public boolean showArchived;
    public String businessId = "";
    public String clientId = "";
}
