package app.client.ui;

import androidx.fragment.app.Fragment;

// SKELETON: compiles only; its issue gives it its behaviour.
public class ItemListFragment extends Fragment {
    public int callerType;
}
