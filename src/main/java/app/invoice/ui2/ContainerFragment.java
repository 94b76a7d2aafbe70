/*
 * Subclasses inflate a layout with content_frame and call showFragment once for their root child,
 * without the back stack. Later screens are pushed with addToBackStack true, and their
 * fragment_tag argument serves as both the back-stack name and the fragment tag. popFragment
 * relies on that match to find the top child and, if it implements BackPressListener, to ask
 * whether it may be popped.
 */
package app.invoice.ui2;

import com.tordetia.Invoicecreator.R;
import android.os.BaseBundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Shows child fragments in R.id.content_frame and keeps the action bar's home-as-up bit in step
 * with getChildFragmentManager().getBackStackEntryCount().
 */
public class ContainerFragment extends Fragment {
    @Override
    public final void onResume() {
        super.onResume();
        Log.d("InvoiceLog", "Base Container Resumed: "+getChildFragmentManager().getBackStackEntryCount());
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            Log.d("InvoiceLog", "Showing Back Button");
            setBackButtonVisible(true);
        } else {
            setBackButtonVisible(false);
        }
    }

    public final boolean popFragment() {
        Log.e("InvoiceLog", "pop fragment: "+getChildFragmentManager().getBackStackEntryCount());
        // A count of 1 means this pop returns to the root child, so the up arrow is hidden first.
        if (getChildFragmentManager().getBackStackEntryCount() == 1) {
            Log.d("InvoiceLog", "Hiding Back Button");
            setBackButtonVisible(false);
        }
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            int entryCount = getChildFragmentManager().getBackStackEntryCount();
            // Index is the count - 1; the check above keeps it at 0 or more.
            FragmentManager.BackStackEntry topEntry = getChildFragmentManager().getBackStackEntryAt(entryCount-1);
            if (topEntry != null) {
                // Found by the back-stack name, which works only because showFragment uses the
                // same tag for both.
                Fragment currentFragment = getChildFragmentManager().findFragmentByTag(topEntry.getName());
                if (currentFragment != null) {
                    Log.d("InvoiceLog", "FG NOT NULL");
                    if (!(currentFragment instanceof BackPressListener)) {
                        Log.d("InvoiceLog", "NOT A LISTENER");
                    } else {
                        Log.d("InvoiceLog", "YES LISTENER");
                        // True pops the screen. False keeps it and shows the arrow again, since it
                        // may have just been hidden when the count was 1.
                        if (((BackPressListener) currentFragment).onBackPressed()) {
                            getChildFragmentManager().popBackStack();
                        } else {
                            setBackButtonVisible(true);
                        }
                        return true;
                    }
                }
            }
            // Tops that are not listeners, or that cannot be found by tag, are popped without
            // asking.
            getChildFragmentManager().popBackStack();
            return true;
        }
        // False when the stack is empty, leaving the caller to handle the back press.
        return false;
    }

    public final void showFragment(Fragment fragment, boolean addToBackStack) {

        String tag = null;
        BaseBundle args;

        if ((args = fragment.getArguments()) != null) {
            // Without arguments the tag stays null, so the entry has no name and popFragment falls
            // back to a plain pop.
            tag = args.getString("fragment_tag");
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.replace(R.id.content_frame, fragment, tag);
        transaction.commit();

        // Runs the commit now, so the count checked below already includes this entry.
        getChildFragmentManager().executePendingTransactions();

        // The arrow is only shown here, never hidden; a root added without the back stack leaves
        // it as it was.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            Log.d("InvoiceLog", "Showing Back Button");
            setBackButtonVisible(true);
        }
    }

    public final void setBackButtonVisible(boolean enabled)
    {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Only the home-as-up display bit (4) is changed.
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }
}
