/*
 * Leaves the welcome screens by asking ActivityWelcome to open company info, whichever view was
 * clicked.
 */
package app.invoice.ui;

import android.view.View;

import com.tordetia.Invoicecreator.ActivityWelcome;

public final class WelcomeFinishListener implements View.OnClickListener {
    public final ActivityWelcome activity;

    public WelcomeFinishListener(ActivityWelcome activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openCompanyInfo();
    }
}
