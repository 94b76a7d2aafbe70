/*
 * Handles page changes for two pagers, and mode tells how to cast target. In mode 0 it redraws the
 * welcome dots for the new page; on the last page it relabels next as get started and hides skip,
 * and going back to an earlier page restores both. In any other mode it resets every theme dot to
 * unselected and then marks the dot at the new position.
 */
package app.invoice.ui;

import com.tordetia.Invoicecreator.R;

import android.view.View;

import com.tordetia.Invoicecreator.ActivityWelcome;

import app.settings.ThemeFragment;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

public final class WelcomePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    // 0 = welcome pager, otherwise the theme pager
    public final int mode;

    /**
     * Holds an ActivityWelcome when mode is 0 and a ThemeFragment otherwise; if they do not match,
     * the first page change throws a ClassCastException.
     */
    public final Object target;

    public WelcomePageChangeListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onPageSelected(int position) {
        switch (mode) {
            case 0: {
                ActivityWelcome activityWelcome = (ActivityWelcome) this.target;
                activityWelcome.addDots(position);
                // With three layouts, only position 2 counts as the last page.
                if (position == activityWelcome.pageLayouts.length - 1) {
                    activityWelcome.nextButton.setText(activityWelcome.getString(R.string.get_started));
                    activityWelcome.skipButton.setVisibility(View.GONE);
                } else {
                    activityWelcome.nextButton.setText(activityWelcome.getString(R.string.next));
                    activityWelcome.skipButton.setVisibility(View.VISIBLE);
                }
                return;
            }
            default: {
                ThemeFragment themeFragment = (ThemeFragment) this.target;
                // Clearing every dot first leaves exactly one dot selected; position must be a
                // valid index into dots.
                for (int dot = 0; dot < themeFragment.dotCount; dot++) {
                    themeFragment.dots[dot].setImageDrawable(ContextCompat.getDrawable(themeFragment.getActivity().getApplicationContext(), R.drawable.dot_unselected));
                }
                themeFragment.dots[position].setImageDrawable(ContextCompat.getDrawable(themeFragment.getActivity().getApplicationContext(), R.drawable.dot_selected));
                return;
            }
        }
    }
}
