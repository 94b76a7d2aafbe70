/*
 * Receives the outcome of the review-info request and hands a successful result straight to the
 * Dashboard's reviewManager to show the flow; a failure ends in a log line only.
 */
package app.invoice.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.tordetia.Invoicecreator.Dashboard;

import logging.Logger;

/**
 * Completion of a review-flow request; mode 3 (the only one) launches the flow on the Dashboard
 * when the request succeeded and only logs a failure (no store app, no network).
 */
public class ReviewInfoListener implements OnCompleteListener<ReviewInfo> {
    public final int mode;
    public final Object owner;

    public ReviewInfoListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        // owner is always treated as the Dashboard, whatever mode holds.
        Dashboard dashboard = (Dashboard) owner;
        if (task.isSuccessful()) {
            // getResult is read only after isSuccessful, so it cannot throw here.
            dashboard.reviewManager.launchReviewFlow(dashboard, task.getResult());
        } else {
            Logger.log("InvoiceLog", "review flow not available: " + task.getException());
        }
    }
}
