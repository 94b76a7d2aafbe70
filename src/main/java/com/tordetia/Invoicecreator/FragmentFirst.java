/*
 * Inflates the first navigation screen and, once its activity exists, attaches a
 * FirstFragmentNavigateListener holding this fragment to the button. The button is looked up in
 * the activity's view tree, so it is found only after this fragment's view has been attached.
 */
package com.tordetia.Invoicecreator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.invoice.ui.FirstFragmentNavigateListener;

/** First screen of the navigation graph; its button moves on to FragmentSecond. */
public class FragmentFirst extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_first, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().findViewById(R.id.button_first).setOnClickListener(new FirstFragmentNavigateListener(this));
    }
}
