/*
 * Looks up the navigation controller that hosts FragmentSecond and follows the action from the
 * second fragment back to the first; the clicked view is ignored.
 */
package app.invoice.ui;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.tordetia.Invoicecreator.FragmentSecond;
import com.tordetia.Invoicecreator.R;

public final class SecondFragmentNavigateListener implements View.OnClickListener {
    public final FragmentSecond fragment;

    public SecondFragmentNavigateListener(FragmentSecond fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        NavHostFragment.findNavController(this.fragment).navigate(R.id.action_SecondFragment_to_FirstFragment);
    }
}
