/*
 * Starts the nav-host activity under Robolectric and clicks each fragment's button in turn,
 * checking after each click which fragment the navigation host shows, and that coming back to the
 * first screen leaves no back stack entry.
 */
package com.tordetia.Invoicecreator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavHostActivityTest {

    private static Fragment shown(NavHostActivity activity) {
        // The fragment on screen is the primary navigation fragment of the child manager inside
        // the fragment with id nav_host_fragment; if that lookup returned null, this line would
        // throw a NullPointerException.
        FragmentManager host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager();
        return host.getPrimaryNavigationFragment();
    }

    @Test
    public void buttonsMoveBetweenTheTwoFragments() {
        NavHostActivity activity = Robolectric.buildActivity(NavHostActivity.class).setup().get();
        assertTrue(shown(activity) instanceof FragmentFirst);

        activity.findViewById(R.id.button_first).performClick();
        // Fragment transactions are committed through the main looper, so its queue is drained
        // before the shown fragment is checked; without this the old fragment could still be the
        // primary one.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof FragmentSecond);

        activity.findViewById(R.id.button_second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof FragmentFirst);
        // going back leaves only the first screen on the back stack
        assertTrue(activity.findViewById(R.id.button_second) == null);
        assertTrue(shown(activity).getParentFragmentManager().getBackStackEntryCount() == 0);
    }
}
