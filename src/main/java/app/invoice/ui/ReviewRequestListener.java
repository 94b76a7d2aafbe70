package app.invoice.ui;

import android.view.View;

import com.tordetia.Invoicecreator.Dashboard;

public final class ReviewRequestListener implements View.OnClickListener {
    public final Dashboard dashboard;

    public ReviewRequestListener(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View view) {
        // Without a usable store app the library fails the task itself (ReviewErrorCode -1), so
        // the dashboard callback is attached the same way either way.
        dashboard.reviewManager.requestReviewFlow().addOnCompleteListener(new ReviewInfoListener(3, dashboard));
    }
}
