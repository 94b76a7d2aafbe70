/*
 * Lets the user choose a statement period and whether to include fully paid invoices, then builds
 * an HTML account statement for one client of one business and opens it in a preview screen.
 * onActivityCreated fills the header, defaults the period when neither bound is set, sends clicks
 * on the two date rows, the switch row and the generate button to onClick, and adds a hidden
 * WebView. onClick tells these views apart by id. The date rows open showDatePicker, which hands
 * the picked date to DateSetListener along with a request code. The generate branch reads the
 * business, client and matching invoices through InvoiceDatabaseHelper, fills the statement.html
 * template with rows, totals and aging buckets, writes the page to internal storage and shows
 * PreviewFragment through the parent ContainerFragment. businessId, clientId, fromDate and toDate
 * are shared fields, and generating needs all four set.
 */
package app.invoice3;

import com.tordetia.Invoicecreator.R;
import utils.AppUtils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.invoice.ui.InvoiceDatabaseHelper;
import app.invoice.InvoiceUtils;
import app.invoice.ui2.ContainerFragment;

import logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StatementFragment extends Fragment implements View.OnClickListener {

    /**
     * businessId and clientId are bound as query parameters for the business, client and invoice
     * lookups, while businessName and subtitle only fill the two header labels.
     */
    public String businessId;
    public String businessName;
    public String subtitle;
    public String clientId;

    /**
     * Statement period bounds; showDatePicker, updateDateLabels and the From-after-To check in
     * onClick all need both of them non-null.
     */
    public Date fromDate;
    public Date toDate;

    /**
     * Shared by every showDatePicker call, only to split the seed date into year, month and day;
     * the generate branch uses its own local Calendar.
     */
    public final Calendar calendar = Calendar.getInstance();
    /**
     * Passed to DateSetListener with the picker so the chosen date is tagged as the From (1) or To
     * (2) bound.
     */
    public final int fromDateRequestCode = 1;
    public final int toDateRequestCode = 2;

    /**
     * Created in onActivityCreated inside statement_web_parent_layout and left GONE there.
     */
    public WebView webView;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Logger.log("InvoiceLog", "On Act Created Called nnn");

        // Views are looked up on the activity rather than on a fragment root, so this relies on
        // the layout from onCreateView already being attached; a detached fragment returns before
        // touching any view.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null)
        {
            return;
        }

        Logger.log("InvoiceLog", "Here after we find activity...");

        // Starts with the form hidden and the scroll view area shown.
        showErrorState(true);

        // Defaults apply only when both bounds are null; a caller that set just one keeps the
        // other exactly as given, even if it is null.
        if (this.toDate == null && this.fromDate == null) {
            // 90 days for statement date period
            this.toDate = new Date();
            this.fromDate = AppUtils.dueDateFrom(-90, this.toDate);
        }


        TextView txtTitle = activity.findViewById(R.id.main_frag_title);
        txtTitle.setText(businessName);

        TextView txtSubtitle = activity.findViewById(R.id.main_frag_subtitle);
        txtSubtitle.setText(subtitle);

        // All four click targets share this fragment as listener, and onClick dispatches on their
        // view ids.
        LinearLayout includePaidRow = activity.findViewById(R.id.main_menu_data_layout001);
        includePaidRow.setOnClickListener(this);

        Button btnGenerate = activity.findViewById(R.id.nime_lov_btn003);
        btnGenerate.setOnClickListener(this);


        LinearLayout lnlFromDate = activity.findViewById(R.id.statement_layout_from_date);
        lnlFromDate.setOnClickListener(this);

        LinearLayout lnlToDate = activity.findViewById(R.id.statement_layout_to_date);
        lnlToDate.setOnClickListener(this);

        // Has to follow the defaulting above, since it formats both dates.
        updateDateLabels();

        // preparing web view
        Activity currentActivity = getActivity();
        if (currentActivity != null) {
            this.webView = new WebView(currentActivity);
            LinearLayout lnlWebParent = currentActivity.findViewById(R.id.statement_web_parent_layout);
            lnlWebParent.addView(this.webView);
            this.webView.setVisibility(View.GONE);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        // Inflated with a null root, so the fragment manager attaches the returned view itself and
        // no parent is used for the root's layout params.
        return layoutInflater.inflate(R.layout.resource20, null);
    }


    @Override
    public final void onResume()
    {
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar supportActionBar = activity.getSupportActionBar();
            if (supportActionBar != null) {
                // The title string is read through the action bar's themed context and set again
                // on every resume.
                supportActionBar.setTitle(supportActionBar.getThemedContext().getString(R.string.tital_stmt_fragment));
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        Logger.log("InvoiceLog", "I am called here.....");

        if (view.getId() == R.id.statement_layout_from_date) {
            // The current bound seeds the dialog, so it opens on the date already chosen.
            this.showDatePicker(this.fromDateRequestCode, this.fromDate);
        } else if (view.getId() == R.id.statement_layout_to_date) {
            this.showDatePicker(this.toDateRequestCode, this.toDate);
        } else if (view.getId() == R.id.main_menu_data_layout001) {
            Activity activity = getActivity();
            if (activity != null) {
                SwitchCompat includePaidSwitch = activity.findViewById(R.id.main_menu_data_switch003);
                // The whole row acts as a touch area for the switch; its state is read only later,
                // when the generate branch builds the query.
                includePaidSwitch.toggle();
            }
        } else if (view.getId() == R.id.nime_lov_btn003) {
            Logger.log("InvoiceLog", "Create button clicked nnn");

            Logger.log("InvoiceLog", "Step 00");


            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity == null)
            {
                return;
            }

            // compareTo is positive only when From is strictly after To, so a one-day period with
            // equal dates is accepted.
            if (this.fromDate.compareTo(this.toDate) > 0)
            {
                AppUtils.showAlert(activity, "Alert!", "Statement From date cannot be greater than To date.");
            } else
            {

                Logger.log("InvoiceLog", "Step 00");


                Activity currentActivity = getActivity();
                if (currentActivity == null) {
                    return;
                }

                InvoiceDatabaseHelper db = InvoiceDatabaseHelper.getInstance(currentActivity);

                String invoiceItems = "";
                BigDecimal grandTotal = new BigDecimal("0");
                BigDecimal totalPaid = new BigDecimal("0");

                String companyName = "";
                String companyEmail = "";
                String companyNumber = "";
                String companyPhone = "";
                String companyAddress = "";
                String companyLogo = "";
                String businessSelectQuery = "SELECT * FROM business WHERE bus_ID=?";
                // Parameterised lookup by businessId; if several rows match, the loop keeps the
                // last row's values, and no match leaves every company field empty so their
                // optional blocks get dropped further down.
                Cursor businessCursor = db.database.rawQuery(businessSelectQuery, new String[]{this.businessId});
                if (businessCursor != null) {
                    while (businessCursor.moveToNext()) {
                        companyName = businessCursor.getString(businessCursor.getColumnIndex("bus_CompanyName"));
                        companyEmail = businessCursor.getString(businessCursor.getColumnIndex("bus_Email"));
                        // Phone, address parts and logo go through AppUtils.clean before the
                        // length checks below, while name, email and number are kept as read.
                        companyPhone = AppUtils.clean(businessCursor.getString(businessCursor.getColumnIndex("bus_Phone")));
                        companyAddress = InvoiceUtils.joinAddress(AppUtils.clean(businessCursor.getString(businessCursor.getColumnIndex("bus_Addr1"))), AppUtils.clean(businessCursor.getString(businessCursor.getColumnIndex("bus_Addr2"))), AppUtils.clean(businessCursor.getString(businessCursor.getColumnIndex("bus_Addr3"))));
                        companyNumber = businessCursor.getString(businessCursor.getColumnIndex("bus_Number"));
                        companyLogo = AppUtils.clean(businessCursor.getString(businessCursor.getColumnIndex("bus_Logo")));
                    }
                    businessCursor.close();
                }


                String clientName = "";
                String clientEmail = "";
                String clientPhone = "";
                String clientAddress = "";
                String clientSelectQuery = "SELECT * FROM clients WHERE client_ID=?";
                // Same pattern for the client keyed by clientId: the last matching row wins and no
                // match leaves empty strings.
                Cursor clientCursor = db.database.rawQuery(clientSelectQuery, new String[]{this.clientId});
                if (clientCursor != null) {
                    while (clientCursor.moveToNext()) {
                        clientName = clientCursor.getString(clientCursor.getColumnIndex("client_Name"));
                        clientEmail = clientCursor.getString(clientCursor.getColumnIndex("client_Email"));
                        clientPhone = AppUtils.clean(clientCursor.getString(clientCursor.getColumnIndex("client_Phone")));
                        clientAddress = InvoiceUtils.joinAddress(AppUtils.clean(clientCursor.getString(clientCursor.getColumnIndex("client_Addr1"))), AppUtils.clean(clientCursor.getString(clientCursor.getColumnIndex("client_Addr2"))), AppUtils.clean(clientCursor.getString(clientCursor.getColumnIndex("client_Addr3"))));
                    }
                    clientCursor.close();
                }


                String todaysDate = AppUtils.formatDisplayDate(new Date());
                // The period label is the two chosen bounds in display format joined by " to ".
                String statementPeriod = AppUtils.formatDisplayDate(fromDate).concat(" to ").concat(AppUtils.formatDisplayDate(toDate));

                Logger.log("InvoiceLog", "Step 1");

                try {

                    String htmlContent = InvoiceUtils.readAsset(currentActivity, "statement.html");

                    Logger.log("InvoiceLog", "Step 1.1");
                    /*INVOICE ITEM TEMPLATE*/
                    String invoiceItemTemplate = InvoiceUtils.extractBlock("<BLOCK_ITEM_TEMPLATE_START>", "<BLOCK_ITEM_TEMPLATE_END>", htmlContent);

                    // Status is written into the SQL as a literal, while inv_Type is bound as the
                    // string "1" among the parameters.
                    int status = 1;
                    String invoiceQuery = "SELECT "
                            + "inv_Number" + ","
                            + "inv_Date" + ","
                            + "inv_GrandTotal" + ","
                            + "inv_TotalPaid" + ","
                            + "inv_DueDate" + ","
                            + "inv_DueDateType" + " FROM Invoice WHERE "
                            + "inv_Status" + "=" + status + " AND "
                            + "inv_Type" + "=? AND "
                            + "inv_Date" + " >= ? AND "
                            + "inv_Date" + " <= ? AND "
                            + "inv_ClientID" + "=? AND "
                            + "inv_CompanyID" + "=?";


                    SwitchCompat includePaidSwitch = currentActivity.findViewById(R.id.main_menu_data_switch003);
                    // With the switch off, invoices paid in full are left out (only rows with paid
                    // below grand total remain); with it on, every invoice in the period is
                    // listed.
                    if (includePaidSwitch.isChecked() == false) {
                        invoiceQuery = invoiceQuery + " AND " + "inv_TotalPaid" + " < " + "inv_GrandTotal";
                    }
                    // Ascending date order makes the statement rows read chronologically.
                    invoiceQuery = invoiceQuery + " ORDER BY " + "inv_Date" + " ASC";


                    // These local strings shadow the Date fields from here on, where this.fromDate
                    // still names the Date. SQLite compares them as text with inv_Date, so they
                    // must be in the stored format for the >= and <= range to order correctly.
                    String fromDate = AppUtils.toDbDate(this.fromDate);
                    String toDate = AppUtils.toDbDate(this.toDate);

                    // Aging buckets: current (not yet due, or no due date), then up to 30, 60, 90
                    // and over 90 days overdue.
                    BigDecimal current_due = new BigDecimal("0");
                    BigDecimal thirty_due = new BigDecimal("0");
                    BigDecimal sixty_due = new BigDecimal("0");
                    BigDecimal ninety_due = new BigDecimal("0");
                    BigDecimal ninety_plus_due = new BigDecimal("0");

                    // Row dates are read in the database's yyyy-MM-dd and shown with this pattern.
                    // A row whose date does not parse throws and aborts the whole statement.
                    SimpleDateFormat dtFormatter = new SimpleDateFormat("dd-MMM-yy", Locale.getDefault());

                    // for having todate with last time of the day
                    Calendar calendar = Calendar.getInstance();
                    // End of today at 23:59:59, with the current milliseconds kept because
                    // MILLISECOND is never reset; every due date is measured against this instant.
                    calendar.setTime(new Date());
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);
                    Date todayMidnight = calendar.getTime();

                    // Bind order has to follow the placeholders: type, from, to, client, company.
                    Cursor invoiceCursor = db.database.rawQuery(invoiceQuery, new String[]{Integer.toString(1), fromDate, toDate, this.clientId, this.businessId});
                    if (invoiceCursor == null) {
                        // A null cursor returns without changing the screen or showing the
                        // preview.
                        return;
                    }
                    while (invoiceCursor.moveToNext()) {
                        try {
                            // Each row starts from the untouched template string, since String is
                            // immutable and the replacements below return new strings.
                            String invoiceItemContent = invoiceItemTemplate;

                            Date invoiceDate = AppUtils.parseDbDate(invoiceCursor.getString(invoiceCursor.getColumnIndex("inv_Date")));
                            String formattedInvDate = dtFormatter.format(invoiceDate);


                            String invoiceNumber = invoiceCursor.getString(invoiceCursor.getColumnIndex("inv_Number"));

                            // Amounts pass through formatDecimal and then BigDecimal, so a string
                            // BigDecimal cannot parse throws and, like an unparsable date, ends in
                            // the catch below.
                            String grandTotalText = AppUtils.formatDecimal(invoiceCursor.getDouble(invoiceCursor.getColumnIndex("inv_GrandTotal")));
                            String paidText = AppUtils.formatDecimal(invoiceCursor.getDouble(invoiceCursor.getColumnIndex("inv_TotalPaid")));


                            BigDecimal lineGrandTotal = new BigDecimal(grandTotalText);
                            BigDecimal linePaid = new BigDecimal(paidText);

                            // Per-row balance, e.g. 120.50 total minus 20.25 paid gives 100.25; an
                            // overpaid invoice gives a negative balance.
                            BigDecimal lineDue = lineGrandTotal.subtract(linePaid).setScale(2, BigDecimal.ROUND_HALF_EVEN);

                            int dueDateType = invoiceCursor.getInt(invoiceCursor.getColumnIndex("inv_DueDateType"));
                            String dueDateLabel = "No Due Date";
                            // -1: no due date, 0: due on receipt, otherwise a stored due date
                            if (dueDateType != -1) {
                                Date invoiceDueDate = null;
                                if (dueDateType == 0) {
                                    // Due on receipt uses the invoice date itself as the due date.
                                    invoiceDueDate = invoiceDate;
                                } else {
                                    invoiceDueDate = AppUtils.parseDbDate(invoiceCursor.getString(invoiceCursor.getColumnIndex("inv_DueDate")));
                                }


                                dueDateLabel = "Due " + AppUtils.formatDisplayDate(invoiceDueDate);
                                // if overdue
                                long timeSinceDue = todayMidnight.getTime() - (invoiceDueDate.getTime());
                                // Whole days elapsed, truncated toward zero (86,400,000 ms per day
                                // fits an int): a due date 45.5 days before end of today gives 45
                                // and lands in the 31–60 bucket, while a due date later than end
                                // of today gives a negative count and counts as current.
                                int daysSinceDue = (int) (timeSinceDue / (1000 * 60 * 60 * 24));

                                // Not yet overdue: the balance goes to current and the overdue
                                // marker block is cut from this row.
                                if (daysSinceDue <= 0) {
                                    current_due = current_due.add(lineDue).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                                    invoiceItemContent = InvoiceUtils.replaceBlock("<BLOCK_STMT_LINE_OVERDUE_START>", "<BLOCK_STMT_LINE_OVERDUE_END>", invoiceItemTemplate, "");
                                } else if (lineDue.doubleValue() > 0) {
                                    // Overdue with money still owed keeps the overdue block and
                                    // adds the balance to one bucket, e.g. 30 days goes to thirty,
                                    // 31 to sixty and 91 to ninety plus.
                                    if (daysSinceDue <= 30) {
                                        thirty_due = thirty_due.add(lineDue).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                                    } else if (daysSinceDue <= 60) {
                                        sixty_due = sixty_due.add(lineDue).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                                    } else if (daysSinceDue <= 90) {
                                        ninety_due = ninety_due.add(lineDue).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                                    } else {
                                        ninety_plus_due = ninety_plus_due.add(lineDue).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                                    }
                                } else {
                                    // Overdue but nothing owed (paid in full or overpaid): the
                                    // marker is cut and no bucket receives the balance.
                                    invoiceItemContent = InvoiceUtils.replaceBlock("<BLOCK_STMT_LINE_OVERDUE_START>", "<BLOCK_STMT_LINE_OVERDUE_END>", invoiceItemTemplate, "");
                                }

                            } else {
                                // An invoice without a due date always counts as current and is
                                // never marked overdue.
                                current_due = current_due.add(lineDue).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                                invoiceItemContent = InvoiceUtils.replaceBlock("<BLOCK_STMT_LINE_OVERDUE_START>", "<BLOCK_STMT_LINE_OVERDUE_END>", invoiceItemTemplate, "");
                            }


                            invoiceItemContent = invoiceItemContent.replace("<ROW_INV_DUE_DATE_VALUE>",
                                    dueDateLabel);


                            // The totals include every listed row, even rows kept out of the
                            // buckets, so the bucket sum can differ from the total due when an
                            // overdue row has a zero or negative balance.
                            grandTotal = grandTotal.add(lineGrandTotal).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                            totalPaid = totalPaid.add(linePaid).setScale(2, BigDecimal.ROUND_HALF_EVEN);


                            // replacing line items with single line item at a time.
                            invoiceItems = invoiceItems.concat(invoiceItemContent
                                    .replace("<ROW_INV_DATE_VALUE>", formattedInvDate)
                                    .replace("<ROW_INVOICE_NUMBER_VALUE>", invoiceNumber)
                                    .replace("<ROW_STMT_LINE_AMOUNT_VALUE>", AppUtils.formatAmount(new BigDecimal(grandTotalText).doubleValue()))
                                    .replace("<ROW_STMT_LINE_PAID_VALUE>", AppUtils.formatAmount(new BigDecimal(paidText).doubleValue()))
                                    .replace("<ROW_STMT_LINE_DUE_VALUE>", AppUtils.formatAmount(lineDue.doubleValue())));
                        } catch (Exception e) {
                            // A failure on any row closes the cursor, shows the error area and
                            // abandons the whole statement, so no file is written and no preview
                            // opens.
                            e.printStackTrace();
                            invoiceCursor.close();
                            showErrorState(true);
                            return;
                        }

                    } // end of while loop  for invoice item...
                    invoiceCursor.close();

                    // The joined rows replace the item template block; with no matching invoices
                    // the block gets an empty string and every total stays 0.
                    htmlContent = InvoiceUtils.replaceBlock("<BLOCK_ITEM_TEMPLATE_START>", "<BLOCK_ITEM_TEMPLATE_END>", htmlContent, invoiceItems);

                    // The total due comes from the summed totals, not from the buckets.
                    BigDecimal totalDue = grandTotal.subtract(totalPaid).setScale(2, BigDecimal.ROUND_HALF_EVEN);

                    /*COMPANY PHONE*/
                    if (companyPhone.length() > 0) {
                        htmlContent = htmlContent.replace("<ROW_COMPANY_PHONE_VALUE>", companyPhone);
                    } else {
                        htmlContent = InvoiceUtils.replaceBlock("<BLOCK_COMPANY_PHONE_START>", "<BLOCK_COMPANY_PHONE_END>", htmlContent, "");
                    }

                    /*BUSINESS NUMBER / COMPANY NUMBER*/
                    if (companyNumber.length() > 0) {
                        htmlContent = htmlContent.replace("<ROW_BUSINESS_NUMBER_VALUE>", companyNumber);
                    } else {
                        htmlContent = InvoiceUtils.replaceBlock("<BLOCK_BUSINESS_NUMBER_START>", "<BLOCK_BUSINESS_NUMBER_END>", htmlContent, "");
                    }

                    if (companyAddress.length() > 0) {
                        htmlContent = htmlContent.replace("<ROW_COMPANY_ADDRESS_VALUE>", companyAddress);
                    } else {
                        htmlContent = InvoiceUtils.replaceBlock("<BLOCK_COMPANY_ADDRESS_START>", "<BLOCK_COMPANY_ADDRESS_END>", htmlContent, "");
                    }

                    /* COMPANY LOGO*/
                    if (companyLogo.length() > 0) {
                        // The logo is stored as base64 text and embedded as a PNG data URI, so the
                        // page needs no separate image file.
                        htmlContent = htmlContent.replace("<ROW_COMPANY_LOGO_VALUE>", "data:image/png;base64,".concat(companyLogo));
                    } else {
                        htmlContent = InvoiceUtils.replaceBlock("<BLOCK_COMPANY_LOGO_START>", "<BLOCK_COMPANY_LOGO_END>", htmlContent, "");
                    }


                    /*COMPANY EMAIL*/
                    htmlContent = htmlContent.replace("<ROW_COMPANY_EMAIL_VALUE>", companyEmail);


                    /*COMPANY NAME*/
                    htmlContent = htmlContent.replace("<ROW_COMPANY_NAME_VALUE>", companyName);


                    /*CLIENT NAME*/
                    htmlContent = htmlContent.replace("<ROW_CLIENT_NAME_VALUE>", clientName);


                    /*Client address*/
                    if (clientAddress.length() > 0) {
                        // The client address, phone and email use the same fill-or-remove rule as
                        // the company sections.
                        htmlContent = htmlContent.replace("<ROW_CLIENT_ADDRESS_VALUE>", clientAddress);
                    } else {
                        htmlContent = InvoiceUtils.replaceBlock("<BLOCK_CLIENT_ADDRESS_START>", "<BLOCK_CLIENT_ADDRESS_END>", htmlContent, "");
                    }


                    /*Client Phone*/
                    if (clientPhone.length() > 0) {
                        htmlContent = htmlContent.replace("<ROW_CLIENT_PHONE_VALUE>", clientPhone);
                    } else {
                        htmlContent = InvoiceUtils.replaceBlock("<BLOCK_CLIENT_PHONE_START>", "<BLOCK_CLIENT_PHONE_END>", htmlContent, "");
                    }


                    /*CLIENT EMAIL*/
                    if (clientEmail.length() > 0) {
                        htmlContent = htmlContent.replace("<ROW_CLIENT_EMAIL_VALUE>", clientEmail);
                    } else {
                        htmlContent = InvoiceUtils.replaceBlock("<BLOCK_CLIENT_EMAIL_START>", "<BLOCK_CLIENT_EMAIL_END>", htmlContent, "");
                    }


                    /*GETTING ALL STYLE SHEET HTML - CSS*/
                    String cssHtml = "<style>";
                    cssHtml = cssHtml.concat(InvoiceUtils.readAsset(currentActivity, "statement.css"));
                    cssHtml = cssHtml.concat("</style>");

                    // stylesheet - css
                    htmlContent = InvoiceUtils.replaceBlock("<style>", "</style>", htmlContent, cssHtml);


                    // other stuffes...
                    htmlContent = htmlContent.replace("<ROW_STMT_DATE_VALUE>", todaysDate)
                            .replace("<ROW_STMT_PERIOD_VALUE>", statementPeriod)
                            .replace("<ROW_STMT_AMOUNT_VALUE>", AppUtils.formatAmount(grandTotal.doubleValue()))
                            .replace("<ROW_STMT_PAID_VALUE>", AppUtils.formatAmount(totalPaid.doubleValue()))
                            .replace("<ROW_STMT_DUE_VALUE>", AppUtils.formatAmount(totalDue.doubleValue())).

                            replace("<ROW_STMT_CURRENT_DUE_VALUE>", AppUtils.formatAmount(current_due.doubleValue()))
                            .replace("<ROW_STMT_THIRTY_DUE_VALUE>", AppUtils.formatAmount(thirty_due.doubleValue()))
                            .replace("<ROW_STMT_SIXTY_DUE_VALUE>", AppUtils.formatAmount(sixty_due.doubleValue()))
                            .replace("<ROW_STMT_NINETY_DUE_VALUE>", AppUtils.formatAmount(ninety_due.doubleValue()))
                            .replace("<ROW_STMT_NINETY_PLUS_DUE_VALUE>", AppUtils.formatAmount(ninety_plus_due.doubleValue()));


                    // Output goes to a folder in the app's internal files directory, created on
                    // first use.
                    File fileDirectory = new File(currentActivity.getFilesDir(), "ACME_Invoice");
                    if (!fileDirectory.exists()) {
                        fileDirectory.mkdir();
                    }
                    // Every generation writes to the same file name and replaces the previous
                    // statement.
                    File htmlFile = new File(fileDirectory, "statement.html");


                    try {
                        Logger.log("InvoiceLog", "Step 2");
                        FileOutputStream fOut = new FileOutputStream(htmlFile);
                        // getBytes uses the platform default charset, which is UTF-8 on Android.
                        fOut.write(htmlContent.getBytes());
                        fOut.close();
                        Logger.log("InvoiceLog", "Step 3");


                        // Opening preview screen....
                        Bundle args = new Bundle();
                        args.putString("fragment_tag", "preview_statement_tag");

                        PreviewFragment previewFragment = new PreviewFragment();
                        previewFragment.setArguments(args);
                        // The company name and client email reach the preview as plain fields, not
                        // through the arguments bundle.
                        previewFragment.companyName = companyName;
                        previewFragment.clientEmail = clientEmail;

                        ((ContainerFragment) getParentFragment()).showFragment(previewFragment, true);

                        // Returning here skips the error handling below once the preview is shown.
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed write shows the error area and opens no preview.
                        showErrorState(true);
                    }

                } catch (IOException ie) {

                    // An IOException raised outside the file write is logged and the error area is
                    // shown.
                    Logger.log("InvoiceLog", "Exception: " + ie.toString());

                    showErrorState(true);
                }

            }
        }
    }


    /**
     * Hides the statement form and shows the scroll view that holds the web area; every call in
     * this file passes true.
     */
    public final void showErrorState(boolean visible)
    {
        Activity activity = getActivity();
        if (activity == null)
        {
            return;
        }

        LinearLayout lnlForm = activity.findViewById(R.id.statement_layout_form);
        ScrollView srlWebView = activity.findViewById(R.id.statement_srl_view);


        lnlForm.setVisibility(View.GONE);
        srlWebView.setVisibility(View.VISIBLE);
    }


    /**
     * Writes both bounds into the From and To labels in display format, so both dates must be
     * non-null when it runs.
     */
    public final void updateDateLabels() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        String formattedFromDate = AppUtils.formatDisplayDate(fromDate);
        String formattedToDate = AppUtils.formatDisplayDate(toDate);

        ((TextView) activity.findViewById(R.id.statement_text_from_date)).setText(formattedFromDate);
        ((TextView) activity.findViewById(R.id.statement_text_to_date)).setText(formattedToDate);

    }

    /**
     * Opens a date dialog seeded with the given date; a null date would make Calendar.setTime
     * throw.
     */
    public final void showDatePicker(int requestCode, Date date) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }

        calendar.setTime(date);
        int startYear = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, the same as DatePickerDialog expects, so the month passes
        // straight through.
        int startMonth = calendar.get(Calendar.MONTH);
        int startDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The listener is given this fragment and the request code that marks which bound is being
        // picked.
        DatePickerDialog picker = new DatePickerDialog(
                activity,
                new DateSetListener(this, requestCode),
                startYear, startMonth, startDay);
        picker.show();
    }

}
