/*
 * Ignores which tab was chosen and asks the Dashboard to redraw its tab icons, so the icons follow
 * every tab switch.
 */
package app.invoice.ui;

import android.widget.TabHost;

import com.tordetia.Invoicecreator.Dashboard;

public final class DashboardTabListener implements TabHost.OnTabChangeListener {

    public final Dashboard dashboard;

    public DashboardTabListener(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public final void onTabChanged(String tabId) {
        this.dashboard.applyTabIcons();
    }
}
