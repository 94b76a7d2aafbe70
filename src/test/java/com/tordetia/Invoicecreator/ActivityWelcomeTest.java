/*
 * Walks the welcome pager with its Next button: three pages, one dot each, a Skip control that is
 * hidden on the last page where Next reads Get Started, and a last click that starts
 * ActivityCompanyInfo.
 */
package com.tordetia.Invoicecreator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.tordetia.Invoicecreator.IntoScrens.ActivityCompanyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityWelcomeTest {

    @Test
    public void nextPagesThroughToBusinessInfo() {
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.welcome_pager);
        Button next = welcome.findViewById(R.id.welcome_next);
        View skip = welcome.findViewById(R.id.welcome_skip);
        assertEquals("Next", next.getText().toString());
        assertEquals(3, ((LinearLayout) welcome.findViewById(R.id.welcome_dots)).getChildCount());

        next.performClick();
        // Runs pending main-looper work so the page change and the button and skip updates are
        // applied before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, skip.getVisibility());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Get Started", next.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());
        // On the last page the click starts the next activity instead of paging; the shadow
        // records the intent rather than launching it.
        next.performClick();
        assertEquals(ActivityCompanyInfo.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
