package app.invoice.ui;

import android.view.View;

import com.tordetia.Invoicecreator.ActivityWelcome;

public final class WelcomeNextListener implements View.OnClickListener {
    public final ActivityWelcome activity;

    public WelcomeNextListener(ActivityWelcome activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The pageLayouts length is the page count, so pressing next on the last page opens company
        // info.
        int next = activity.viewPager.getCurrentItem() + 1;
        if (next < activity.pageLayouts.length) {
            activity.viewPager.setCurrentItem(next);
        } else {
            activity.openCompanyInfo();
        }
    }
}
