package app.invoice.ui2;

import android.os.BaseBundle;
import android.util.Log;

import androidx.fragment.app.E_2;
import androidx.fragment.app.G_2;
import androidx.fragment.app.a_2;
import androidx.fragment.app.r_2;

import e.I_2;

import j.q1_2;

/**
 * Shows child fragments in R.id.content_frame and keeps the action bar's home-as-up bit in step
 * with k().E().
 */
public class ContainerFragment extends r_2 {
    @Override
    public final void L() {
        F = true;
        Log.d("InvoiceLog", "Base Container Resumed: "+k().E());
        if (k().E() > 0) {
            Log.d("InvoiceLog", "Showing Back Button");
            setBackButtonVisible(true);
        } else {
            setBackButtonVisible(false);
        }
    }

    /**
     * Returns true when it handled the press. A BackPressListener decides: true pops, false keeps
     * the fragment and shows the button again.
     */
    public final boolean popFragment() {
        Log.e("InvoiceLog", "pop fragment: "+k().E());
        // At exactly 1 the button is hidden before popping; a listener that refuses puts it back.
        if (k().E() == 1) {
            Log.d("InvoiceLog", "Hiding Back Button");
            setBackButtonVisible(false);
        }
        if (k().E() > 0) {
            int poppedIndex = k().E();
            // Index is E() - 1; the check above keeps it at 0 or more.
            a_2 frag = (a_2) k().d.get(poppedIndex-1);
            if (frag != null) {
                r_2 currentFragment = k().C(frag.i);
                if (currentFragment != null) {
                    Log.d("InvoiceLog", "FG NOT NULL");
                    if (!(currentFragment instanceof BackPressListener)) {
                        Log.d("InvoiceLog", "NOT A LISTENER");
                    } else {
                        Log.d("InvoiceLog", "YES LISTENER");
                        if (((BackPressListener) currentFragment).onBackPressed2()) {
                            k().v(new E_2(k(), null, -1, 0), false);
                        } else {
                            setBackButtonVisible(true);
                        }
                        return true;
                    }
                }
            }
            k().v(new E_2(k(), null, -1, 0), false);
            return true;
        }
        return false;
    }

    public final void showFragment(r_2 fragment, boolean addToBackStack) {

        String tag = null;
        BaseBundle args;

        // Without arguments the tag stays null.
        if ((args = fragment.g) != null) {
            tag = args.getString("fragment_tag");
        }
        a_2 fragTrans = new a_2(k());
        if (addToBackStack) {
            fragTrans.c(tag);
        }
        fragTrans.g(R.id.content_frame, fragment, tag, 2);
        fragTrans.e(false);

        G_2 manager = k();
        manager.x(true);
        manager.D();

        // Only ever shows the button here; a count of 0 leaves it unchanged.
        if (k().E() > 0) {
            Log.d("InvoiceLog", "Showing Back Button");
            setBackButtonVisible(true);
        }
    }

    public final void setBackButtonVisible(boolean enabled)
    {
        I_2 actionBar = j().v();
        if (actionBar != null) {
            // Example: current flags 15 with enabled false gives 0 & 4 | 15 & ~4 = 11.
            int options = enabled ? 4 : 0;
            q1_2 toolbar = (q1_2) actionBar.e;
            int current = toolbar.b;
            actionBar.h = true;
            // Only the home-as-up display bit (4) is changed.
            toolbar.a(options & 4 | current & ~4);
        }
    }
}
