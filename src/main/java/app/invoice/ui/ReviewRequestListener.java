package app.invoice.ui;

import android.util.Log;
import android.view.View;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.measurement.I1_2;
import com.tordetia.Invoicecreator.Dashboard;

import java.util.HashMap;
import java.util.Locale;

public final class ReviewRequestListener implements View.OnClickListener {
    public final Dashboard dashboard;

    public ReviewRequestListener(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View view) {
        Dashboard dashboard = this.dashboard;
        G1.g_2 reviewManager = (G1.g_2) dashboard.contextHelper.c;
        v2.a_2 logger = G1.g_2.c;
        logger.a("requestInAppReview (%s)", new Object[]{reviewManager.b});

        b1.k_2 reviewTask;
        // A null service means no usable store app. The task is then failed at once with error
        // code -1.
        if (reviewManager.a == null) {
            Object[] noArgs = new Object[0];
            if (Log.isLoggable("PlayCore", 6)) {
                Log.e("PlayCore", v2.a_2.b(logger.b, "Play Store app is either not installed or not the official version", noArgs));
            }
            Locale locale = Locale.getDefault();
            Integer errorCode = -1;
            HashMap errorNames = I1.a_2.a;
            String errorDetail = "";
            // The error text gets a name and anchor only when the code has a known entry;
            // otherwise the detail stays blank.
            if (errorNames.containsKey(errorCode)) {
                String errorName = (String) I1.a_2.a.get(errorCode);
                String errorAnchor = (String) I1.a_2.b.get(errorCode);
                StringBuilder sb = new StringBuilder(String.valueOf(errorName).length() + String.valueOf(errorAnchor).length() + 84);
                sb.append(errorName);
                sb.append(" (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#");
                sb.append(errorAnchor);
                sb.append(")");
                errorDetail = sb.toString();
            }
            Status status = new Status(-1, String.format(locale, "Review Error(%d): %s", -1, errorDetail), null, null);
            C1.a_2 apiException = new C1.a_2(status);
            reviewTask = new b1.k_2();
            reviewTask.f(apiException);
        } else {
            b1.e_2 taskSource = new b1.e_2();
            H1.g_2 service = reviewManager.a;
            G1.e_2 requestCall = new G1.e_2(reviewManager, taskSource, taskSource, 0);
            // The task source is registered with the service while holding its lock.
            synchronized (service.f) {
                service.e.add(taskSource);
                taskSource.a.a(new I1_2(service, 5, taskSource));
            }
            synchronized (service.f) {
                // The counter rises on every request; a value above zero before the increment only
                // logs an existing connection.
                if (service.k.getAndIncrement() > 0) {
                    v2.a_2 serviceLogger = service.b;
                    Object[] noArgs = new Object[0];
                    if (Log.isLoggable("PlayCore", 3)) {
                        Log.d("PlayCore", v2.a_2.b(serviceLogger.b, "Already connected to the service.", noArgs));
                    }
                }
            }
            // The request runs on the service's handler, so onClick returns before it completes.
            service.a().post(new G1.e_2(service, taskSource, requestCall, 1));
            reviewTask = taskSource.a;
        }

        // Both branches produce a task, so the dashboard callback is attached the same way either
        // way.
        reviewTask.a(new M.b_2(3, dashboard));
    }
}
