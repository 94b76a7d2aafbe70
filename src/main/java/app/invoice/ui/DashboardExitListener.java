/*
 * Closes the Dashboard and every activity below it in the same task through finishAffinity.
 */
package app.invoice.ui;

import android.view.View;

import com.tordetia.Invoicecreator.Dashboard;

public final class DashboardExitListener implements View.OnClickListener {
    public final Dashboard dashboard;

    public DashboardExitListener(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View view) {
        this.dashboard.finishAffinity();
    }
}
