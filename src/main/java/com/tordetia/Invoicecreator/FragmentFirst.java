package com.tordetia.Invoicecreator;

import androidx.fragment.app.Fragment;

// SKELETON: compiles only; its issue gives it its behaviour.
public class FragmentFirst extends Fragment {
}
