/*
 * Container for SettingsFragment. It works like the estimate and invoice containers: the shared
 * layout, and a root child added once without the back stack. It differs in that every transition
 * of this fragment uses a zero-length NoDurationAnimation, so it appears and leaves at once.
 */
package app.invoice.ui2;

import com.tordetia.Invoicecreator.R;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import app.settings.SettingsFragment;

public class SettingsContainerFragment extends ContainerFragment {
    public boolean contentLoaded;

    @Override
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Log.e("InvoiceLog", "ANIM CALLED");
        // Returned for every transit, enter and nextAnim value, replacing any animation the
        // transaction asked for.
        Animation animation = new NoDurationAnimation();
        animation.setDuration(0);
        return animation;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("InvoiceLog", "Settings Container On Create View");
        return inflater.inflate(R.layout.fragment_container, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("InvoiceLog", "Settings Container Created");
        // Guards against adding a second SettingsFragment when onActivityCreated runs again.
        if (!contentLoaded) {
            contentLoaded = true;
            Log.e("InvoiceLog", "Init Settings");
            showFragment(new SettingsFragment(), false);
        }
    }
}
