/*
 * Looks up the navigation controller that hosts FragmentFirst and follows the action from the
 * first fragment to the second; the clicked view is ignored.
 */
package app.invoice.ui;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.tordetia.Invoicecreator.FragmentFirst;
import com.tordetia.Invoicecreator.R;

public final class FirstFragmentNavigateListener implements View.OnClickListener {
    public final FragmentFirst fragment;

    public FirstFragmentNavigateListener(FragmentFirst fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        NavHostFragment.findNavController(this.fragment).navigate(R.id.action_FirstFragment_to_SecondFragment);
    }
}
