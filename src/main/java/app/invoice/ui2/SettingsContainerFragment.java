package app.invoice.ui2;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import app.client.ui.SettingsFragment;

public class SettingsContainerFragment extends ContainerFragment {
    public boolean contentLoaded;

    @Override
    public final Animation B() {
        Log.e("InvoiceLog", "ANIM CALLED");
        // Duration 0, so the container appears without visible motion.
        Animation animation = new NoDurationAnimation();
        animation.setDuration(0);
        return animation;
    }

    @Override
    public final View D(LayoutInflater inflater, ViewGroup container) {
        Log.e("InvoiceLog", "Settings Container On Create View");
        return inflater.inflate(2131492916, null);
    }

    @Override
    public final void w() {
        F = true;
        Log.e("InvoiceLog", "Settings Container Created");
        // Guards against adding a second SettingsFragment when w() runs again.
        if (!contentLoaded) {
            contentLoaded = true;
            Log.e("InvoiceLog", "Init Settings");
            showFragment(new SettingsFragment(), false);
        }
    }
}
