/*
 * Shows one client's unpaid balances, split by how far past due each open invoice is, with actions
 * to edit the client, build a statement, list invoices and send email. onActivityCreated runs the
 * setup: it picks a default company if none was given, fills the company spinner, shows the
 * client's name and email, then calls loadInvoiceSummary and playEntranceAnimations and attaches
 * the button listeners. The listeners read this fragment's public companyId and clientId, and
 * CompanySelectListener changes companyId and reloads. Views are found through the host activity,
 * and loading and setup are skipped when getActivity() is null.
 */
package app.invoice3;

import com.tordetia.Invoicecreator.R;
import utils.AppUtils;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.PathInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.invoice.ui.InvoiceDatabaseHelper;

import app.invoice2.ClientEditFragment;

import app.invoice.ui2.ContainerFragment;

import bundles.BundleUtils;


import logging.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InvoiceSummaryFragment extends Fragment {

    /**
     * Selected company as a string id. It stays null until a caller sets it, the default lookup in
     * onActivityCreated finds one, or the spinner listener sets it, and loadInvoiceSummary runs no
     * query while it is null.
     */
    public String companyId;
    /**
     * Client whose invoices and details are shown. It is bound into every query here and passed on
     * to the editor, statement and list fragments.
     */
    public String clientId;
    /**
     * Gate for playEntranceAnimations: while true, one run may happen, and that run clears it.
     * CompanySelectListener sets it back to true before replaying.
     */
    public boolean animationPending = true;

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.client_summary_menu, menu);
    }

    /**
     * Handles only the edit_client item, opening ClientEditFragment for this client with mode -1.
     * Any other item returns false, leaving it to other handlers.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        int itemId = menuItem.getItemId();
        if (itemId == R.id.edit_client) {
            Bundle args = BundleUtils.createBundle("fragment_tag", "add_client_tag");
            ClientEditFragment editor = new ClientEditFragment();
            editor.mode = -1;
            editor.clientId = clientId;
            editor.setArguments(args);
            ((ContainerFragment) getParentFragment()).showFragment(editor, true);
            handled = true;
        }
        return handled;
    }

    /**
     * The menu is offered only while the fragment is resumed: onPause withdraws it and onResume
     * restores it.
     */
    @Override
    public final void onPause() {
        super.onPause();
        setHasOptionsMenu(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
    }

    /**
     * Slides five summary sections in from 1500 px to the right while fading them in, each over
     * 600 ms. The slides start at 0, 200, 300, 400 and 500 ms, so the sections arrive one after
     * another. The method returns at once when there is no activity or no run is pending.
     */
    public final void playEntranceAnimations() {
        final Activity activity = getActivity();
        if (activity == null || !animationPending) return;

        float x1 = 0.0f;
        float y1 = 0.0f;
        float x2 = 0.58f;
        float y2 = 1.0f;

        float[] values = new float[]{x1, y1, x2, y2};
        // Control points (0, 0) and (0.58, 1) give an ease-out curve, reused by all five sets.
        PathInterpolator interpolator = new PathInterpolator(values[0], values[1], values[2], values[3]);

        // With true, each AnimationSet drives all its child animations with the set's own
        // interpolator.
        boolean shareInterpolators = true;

        AnimationSet animationSetOne = new AnimationSet(shareInterpolators);
        Animation slideAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, +1500.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f);
        slideAnimation.setStartOffset(0);
        slideAnimation.setDuration(600);
        animationSetOne.addAnimation(slideAnimation);

        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(600);
        animationSetOne.addAnimation(alphaAnimation);

        animationSetOne.setInterpolator(interpolator);

        activity.findViewById(R.id.paymentDetails).startAnimation(animationSetOne);

        AnimationSet animationSetTwo = new AnimationSet(shareInterpolators);
        Animation slideAnimationTwo = new TranslateAnimation(
                Animation.ABSOLUTE, +1500.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f);
        slideAnimationTwo.setStartOffset(200);
        slideAnimationTwo.setDuration(600);
        animationSetTwo.addAnimation(slideAnimationTwo);

        Animation alphaAnimationTwo = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimationTwo.setDuration(600);
        alphaAnimationTwo.setStartOffset(200);
        animationSetTwo.addAnimation(alphaAnimationTwo);

        animationSetTwo.setInterpolator(interpolator);

        activity.findViewById(R.id.lo_currentDue).startAnimation(animationSetTwo);

        AnimationSet animationSetThree = new AnimationSet(shareInterpolators);
        Animation slideAnimationThree = new TranslateAnimation(
                Animation.ABSOLUTE, +1500.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f);
        slideAnimationThree.setStartOffset(300);
        slideAnimationThree.setDuration(600);
        animationSetThree.addAnimation(slideAnimationThree);

        Animation alphaAnimationThree = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimationThree.setDuration(600);
        alphaAnimationThree.setStartOffset(300);
        animationSetThree.addAnimation(alphaAnimationThree);
        animationSetThree.setInterpolator(interpolator);

        activity.findViewById(R.id.lo_onetothirtydue).startAnimation(animationSetThree);

        AnimationSet animationSetFour = new AnimationSet(shareInterpolators);
        Animation slideAnimationFour = new TranslateAnimation(
                Animation.ABSOLUTE, +1500.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f);
        slideAnimationFour.setStartOffset(400);
        slideAnimationFour.setDuration(600);
        animationSetFour.addAnimation(slideAnimationFour);

        Animation alphaAnimationFour = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimationFour.setDuration(600);
        // The fade here starts at 300 ms while the slide starts at 400 ms, so this section begins
        // fading before it moves; the fifth section does the same against a 500 ms slide.
        alphaAnimationFour.setStartOffset(300);
        animationSetFour.addAnimation(alphaAnimationFour);
        animationSetFour.setInterpolator(interpolator);

        activity.findViewById(R.id.lo_thirtytoSixtydue).startAnimation(animationSetFour);

        AnimationSet animationSetFive = new AnimationSet(shareInterpolators);
        Animation slideAnimationFive = new TranslateAnimation(
                Animation.ABSOLUTE, +1500.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f);
        slideAnimationFive.setStartOffset(500);
        slideAnimationFive.setDuration(600);
        animationSetFive.addAnimation(slideAnimationFive);

        Animation alphaAnimationFive = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimationFive.setDuration(600);
        alphaAnimationFive.setStartOffset(300);
        animationSetFive.addAnimation(alphaAnimationFive);
        animationSetFive.setInterpolator(interpolator);

        activity.findViewById(R.id.lo_sixtytoNinetyDue).startAnimation(animationSetFive);

        // Cleared only after all five animations have started, so later calls do nothing until
        // animationPending is set again.
        animationPending = false;
    }


    /**
     * Recomputes the balances from open invoices of type 1 for the current client and company and
     * writes them into the summary views. Does nothing when getActivity() returns null.
     */
    public final void loadInvoiceSummary() {

        Activity activity = getActivity();
        if (activity == null) return;

        // Binds in order to inv_ClientID, inv_CompanyID and inv_Type, with the type fixed at 1.
        final String[] invoiceSelectionArgs = {clientId, companyId, Integer.toString(1)};
        Cursor cursor = null;

        Map<String, String> reportValues = new HashMap<>();

        BigDecimal overdueAmount = new BigDecimal("0");
        BigDecimal grandTotal = new BigDecimal("0");
        BigDecimal currentDueAmount = new BigDecimal("0");
        BigDecimal oneThirtyDueAmount = new BigDecimal("0");
        BigDecimal thirtySixtyDueAmount = new BigDecimal("0");
        BigDecimal sixtyNinetyDueAmount = new BigDecimal("0");
        BigDecimal over90DueAmount = new BigDecimal("0");

        int currentDueCount = 0;
        int oneThirtyDueCount = 0;
        int thirtySixtyDueCount = 0;
        int sixtyNinetyDueCount = 0;
        int over90DueCount = 0;

        int days;

        // Ages are measured from startDate, the moment of this call.
        java.util.Date startDate = new java.util.Date();
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.setTime(startDate);
        date.set(java.util.Calendar.HOUR_OF_DAY, 23);
        date.set(java.util.Calendar.MINUTE, 59);
        date.set(java.util.Calendar.SECOND, 59);

        InvoiceDatabaseHelper db = InvoiceDatabaseHelper.getInstance(activity);

        // Rows whose paid amount equals the grand total are already excluded here; a partly paid
        // invoice contributes only what remains.
        // Without a company there is no cursor, and every amount stays zero.
        cursor = companyId == null ? null : db.database.rawQuery("SELECT inv_Date,inv_GrandTotal,inv_TotalPaid,inv_DueDate,inv_DueDateType FROM invoice WHERE inv_ClientID=? AND inv_CompanyID=? AND (inv_TotalPaid != inv_GrandTotal) AND inv_Type=? AND inv_Status=1", invoiceSelectionArgs);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    // The stored doubles become BigDecimal through the string from
                    // AppUtils.formatDecimal, so the subtraction below is done in decimal.
                    BigDecimal invoiceTotal = new BigDecimal(AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("inv_GrandTotal"))));
                    BigDecimal paidAmount = new BigDecimal(AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("inv_TotalPaid"))));
                    // The remaining balance, e.g. 120.50 − 20.00 = 100.50.
                    BigDecimal balance = invoiceTotal.subtract(paidAmount);

                    // Only a positive balance is sorted into a due bucket. A zero or negative
                    // balance skips the buckets but still reaches grandTotal below.
                    if (balance.doubleValue() > 0) {
                        int dueDateType = cursor.getInt(cursor.getColumnIndex("inv_DueDateType"));
                        // A type of -1 counts as currently due with no date check. A type of 0
                        // ages the invoice from inv_Date, and any other type ages it from
                        // inv_DueDate.
                        if (dueDateType == -1) {
                            currentDueCount++;
                            // Each running sum is rounded to two places, half-even, after every
                            // addition.
                            currentDueAmount = currentDueAmount.add(balance).setScale(2, BigDecimal.ROUND_HALF_EVEN);

                        } else {

                            java.util.Date due = AppUtils.parseDbDate(cursor.getString(cursor.getColumnIndex("inv_Date")));
                            if (dueDateType != 0) {
                                due = AppUtils.parseDbDate(cursor.getString(cursor.getColumnIndex("inv_DueDate")));
                            }
                            // Whole days from now to the due date, with integer division cutting
                            // toward zero. A due date 10 hours past gives 0 and counts as current,
                            // while one 45.5 days past gives -45.
                            days = (int) (((due.getTime()) - (startDate.getTime())) / 86400000L);
                            try {
                                Logger.log("InvoiceLog", "Total Days: " + days);

                                // A negative age is overdue: the balance adds to overdueAmount,
                                // then goes by absolute age into 1–30, 31–60, 61–90 or over 90.
                                // For example, days = -45 becomes 45 and lands in the 31–60
                                // bucket.
                                if (days < 0) {
                                    overdueAmount = overdueAmount.add(balance).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                                    days = days * (-1);
                                    if (days <= 30) {
                                        oneThirtyDueCount++;
                                        oneThirtyDueAmount = oneThirtyDueAmount.add(balance).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                                    } else if (days <= 60) {
                                        thirtySixtyDueCount++;
                                        thirtySixtyDueAmount = thirtySixtyDueAmount.add(balance).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                                    } else if (days <= 90) {
                                        sixtyNinetyDueAmount = sixtyNinetyDueAmount.add(balance).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                                        sixtyNinetyDueCount++;
                                    } else {
                                        over90DueAmount = over90DueAmount.add(balance).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                                        over90DueCount++;
                                    }
                                } else {
                                    // An age of zero or more, meaning due today or later, counts
                                    // as current.
                                    currentDueAmount = currentDueAmount.add(balance).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                                    currentDueCount++;
                                }
                            } catch (Throwable bucketError) {
                                // a failure while sorting into due buckets closes the cursor
                                cursor.close();
                                throw bucketError;
                            }
                        }
                    }
                    // Runs for every row read without error, whether the balance is positive or
                    // not, so an overpaid invoice lowers this total.
                    grandTotal = grandTotal.add(balance).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                } catch (Throwable ignored) {
                    // unreadable rows are skipped
                }
            }
            cursor.close();
        }

        // AppUtils.formatAmount turns amounts into display strings and Integer.toString does the
        // counts, keyed for the view updates that follow.
        reportValues.put("key_overdue_amount", AppUtils.formatAmount(overdueAmount.doubleValue()));
        reportValues.put("key_balance_amount", AppUtils.formatAmount(grandTotal.doubleValue()));

        reportValues.put("key_current_due_amount", AppUtils.formatAmount(currentDueAmount.doubleValue()));
        reportValues.put("key_current_due_count", Integer.toString(currentDueCount));

        reportValues.put("key_one_thirty_due_amount", AppUtils.formatAmount(oneThirtyDueAmount.doubleValue()));
        reportValues.put("key_one_thirty_due_count", Integer.toString(oneThirtyDueCount));

        reportValues.put("key_thirty_sixty_due_amount", AppUtils.formatAmount(thirtySixtyDueAmount.doubleValue()));
        reportValues.put("key_thirty_sixty_due_count", Integer.toString(thirtySixtyDueCount));

        reportValues.put("key_sixty_ninety_due_amount", AppUtils.formatAmount(sixtyNinetyDueAmount.doubleValue()));
        reportValues.put("key_sixty_ninety_due_count", Integer.toString(sixtyNinetyDueCount));

        reportValues.put("key_ninety_plus_due_amount", AppUtils.formatAmount(over90DueAmount.doubleValue()));
        reportValues.put("key_ninety_plus_due_count", Integer.toString(over90DueCount));

        // The view with id currentDue receives the overdue total, and TotalBalanceDue receives the
        // sum of all balances.
        Logger.log("InvoiceLog", reportValues.toString());

        // fill display values
        ((TextView) activity.findViewById(R.id.currentDue)).setText(reportValues.get("key_overdue_amount"));
        ((TextView) activity.findViewById(R.id.TotalBalanceDue)).setText(reportValues.get("key_balance_amount"));

        ((TextView) activity.findViewById(R.id.invoices_due_amount)).setText(reportValues.get("key_current_due_amount"));
        ((TextView) activity.findViewById(R.id.invoices_due_count)).setText(reportValues.get("key_current_due_count"));

        ((TextView) activity.findViewById(R.id.invoices_one_thirty_due_amount)).setText(reportValues.get("key_one_thirty_due_amount"));
        ((TextView) activity.findViewById(R.id.invoices_one_thirty_due_count)).setText(reportValues.get("key_one_thirty_due_count"));

        ((TextView) activity.findViewById(R.id.invoices_thirty_sixty_due_amount)).setText(reportValues.get("key_thirty_sixty_due_amount"));
        ((TextView) activity.findViewById(R.id.invoices_thirty_sixty_due_count)).setText(reportValues.get("key_thirty_sixty_due_count"));

        ((TextView) activity.findViewById(R.id.invoices_sixty_ninety_due_amount)).setText(reportValues.get("key_sixty_ninety_due_amount"));
        ((TextView) activity.findViewById(R.id.invoices_sixty_ninety_due_count)).setText(reportValues.get("key_sixty_ninety_due_count"));

        ((TextView) activity.findViewById(R.id.invoices_ninety_plus_due_amount)).setText(reportValues.get("key_ninety_plus_due_amount"));
        ((TextView) activity.findViewById(R.id.invoices_ninety_plus_due_count)).setText(reportValues.get("key_ninety_plus_due_count"));

        Logger.log("InvoiceLog", reportValues.toString());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view's layout attributes from XML have no
        // container to apply to.
        return inflater.inflate(R.layout.invoice_summary, null);
    }

    /**
     * Sets up in a fixed order: default company, spinner, client header, balances, animation, then
     * button listeners. companyId has to be settled first, because the spinner's default selection
     * and loadInvoiceSummary's query both use it.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) return;

        setHasOptionsMenu(true);

        // With no company given, the default is the company that holds most of this client's
        // type-1 invoices with a status other than 9. It is taken only if a business row with that
        // id exists.
        if (companyId == null) {
            boolean hasCompany = false;
            final AppCompatActivity hostActivity = (AppCompatActivity) getActivity();
            if(hostActivity !=null) {
                final InvoiceDatabaseHelper db = InvoiceDatabaseHelper.getInstance(hostActivity);
                // LIMIT 0,1 keeps only the top group, so this loop runs at most once. On a tie,
                // the query's own row order decides which company comes first.
                Cursor cursor = db.database.rawQuery("SELECT inv_CompanyID, count(*) as sum FROM invoice WHERE inv_ClientID=? AND inv_Type=? AND inv_Status!=9 GROUP BY inv_CompanyID ORDER BY sum DESC LIMIT 0,1", new String[]{clientId, Integer.toString(1)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(cursor.getColumnIndex("inv_CompanyID"));
                        Cursor businessCursor = db.database.rawQuery("SELECT bus_CompanyName FROM business WHERE bus_ID=?", new String[]{id});
                        if (businessCursor != null) {
                            while (businessCursor.moveToNext()) {
                                businessCursor.getString(businessCursor.getColumnIndex("bus_CompanyName"));
                                companyId = id;
                                hasCompany = true;

                            }
                            businessCursor.close();
                        }
                    }
                    cursor.close();
                }

                // get first available business id
                if (!hasCompany) {
                    Cursor businessCursor = db.database.rawQuery("SELECT bus_ID,bus_CompanyName FROM business WHERE bus_Status=1 ORDER BY bus_CompanyName ASC LIMIT 0,1", new String[]{});
                    if (businessCursor != null) {
                        while (businessCursor.moveToNext()) {
                            companyId = businessCursor.getString(businessCursor.getColumnIndex("bus_ID"));
                            businessCursor.getString(businessCursor.getColumnIndex("bus_CompanyName"));
                        }
                        businessCursor.close();
                    }
                }
            }

        }

        // company name spinner
        final Activity currentActivity = getActivity();
        if (currentActivity != null) {
            // companyNames feeds the adapter and companyIds is filled in step, so a spinner
            // position maps to the id at that index.
            ArrayList companyNames = new ArrayList();
            ArrayList companyIds = new ArrayList();
            companyNames.clear();
            companyIds.clear();

            final InvoiceDatabaseHelper db = InvoiceDatabaseHelper.getInstance(getActivity());
            Cursor cursor = null;
            // Lists only businesses with bus_Status=1. With no ORDER BY, they appear in whatever
            // order the query returns.
            cursor = db.database.rawQuery("SELECT bus_ID,bus_CompanyName FROM business WHERE bus_Status=?", new String[]{String.valueOf(1)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        companyNames.add(cursor.getString(cursor.getColumnIndex("bus_CompanyName")));
                        companyIds.add(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("bus_ID"))));
                    } catch (Exception ex) {
                        Logger.log("InvoiceLog", ex.getMessage());
                    }
                }
                cursor.close();
            }

            // update business name spinner
            Spinner companySpinner = currentActivity.findViewById(R.id.spinnerCompanySelector);
            ArrayAdapter adapter = new ArrayAdapter(currentActivity, android.R.layout.simple_spinner_item, companyNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            companySpinner.setAdapter(adapter);
            // companyIds holds Integer values, so the id is parsed to an int before lookup.
            // indexOf gives -1 when the company is not active, as does a null companyId, left
            // when no active business exists.
            final int defaultIndex = companyId == null ? -1 : companyIds.indexOf(Integer.parseInt(companyId));
            companySpinner.setSelection(defaultIndex);

            // The listener holds this same companyIds list to turn a chosen position back into an
            // id.
            CompanySelectListener companySelectListener = new CompanySelectListener(this, companyIds);

            companySpinner.setOnItemSelectedListener(companySelectListener);

        }

        final AppCompatActivity invoiceActivity = (AppCompatActivity) getActivity();
        if (invoiceActivity != null) {
            final InvoiceDatabaseHelper db = InvoiceDatabaseHelper.getInstance(getActivity());
            String name = "";
            String email = "";
            // Finds the client by clientId. name and email stay empty strings when no row matches.
            Cursor cursor = db.database.rawQuery("SELECT * FROM clients WHERE client_ID=?", new String[]{clientId});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        name = cursor.getString(cursor.getColumnIndex("client_Name"));
                        email = AppUtils.clean(cursor.getString(cursor.getColumnIndex("client_Email")));
                    } finally {
                         cursor.close();
                    }
                }
            }

            // The action bar title shows the client's name when the activity has an action bar.
            ActionBar actionBar = invoiceActivity.getSupportActionBar();
            if(actionBar != null){
                Logger.log("InvoiceLog", "Action Bar is there");
                actionBar.setTitle(name);
            }

            ((TextView) invoiceActivity.findViewById(R.id.businessName)).setText(name);
            // An address enables the button and shows it in the primary dark colour. No address
            // shows n/a in grey and disables the button, so it takes no taps.
            final Button emailButton = invoiceActivity.findViewById(R.id.emailButton);
            if (email.length() > 0) {
                emailButton.setText(email);
                emailButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                emailButton.setEnabled(true);
            } else {
                emailButton.setText("n/a");
                emailButton.setTextColor(android.graphics.Color.GRAY);
                emailButton.setEnabled(false);
            }

        }

        // animationPending starts as true, so this first setup plays the entrance animation.
        loadInvoiceSummary();
        playEntranceAnimations();

        // create statement click
        Button btnCreateStatement = activity.findViewById(R.id.createStatement);
        // The statement listener also receives the activity, so it can read the businessName view
        // and the spinner when clicked.
        CreateStatementClickListener createStatementClickListener = new CreateStatementClickListener(this, activity);

        btnCreateStatement.setOnClickListener(createStatementClickListener);

        // list invoices
        Button btnListInvoices = activity.findViewById(R.id.listInvoices);
        ListInvoicesClickListener listInvoicesClick = new ListInvoicesClickListener(this);

        btnListInvoices.setOnClickListener(listInvoicesClick);

        // email client
        Button emailButton = activity.findViewById(R.id.emailButton);
        EmailClickListener emailOnClick = new EmailClickListener(this, emailButton);
        emailButton.setOnClickListener(emailOnClick);
    }
}
