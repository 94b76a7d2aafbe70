/*
 * Runs the form for adding or editing one payment (date, amount, type and note) and hands the
 * result back to the screen that opened it. Before the fragment is attached, the caller sets
 * entryMode, rowIndex, paymentData and amount, and onActivityCreated reads them to prefill the
 * form. saveEntry checks the amount, builds a HashMap entry and finds the receiving fragment by
 * tag in the parent fragment's child manager. With entryMode 1 it appends the entry to
 * AddInvoiceFragment.payments; otherwise it adds to or replaces in
 * PaymentListFragment.paymentList. A back press saves without leaving the screen, while the close
 * button sets exitRequested so that a back press neither saves nor blocks.
 */
package app.invoice2;

import app.invoice.ui.DialogCancelOrDismissListener;

import android.os.Bundle;
import android.app.DatePickerDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import app.client.ui.PaymentListFragment;
import app.invoice.ui2.BackPressListener;
import com.tordetia.Invoicecreator.R;
import filters.AmountInputFilter;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import utils.AppUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PaymentEntryFragment extends Fragment implements BackPressListener, View.OnClickListener {
    /**
     * Copied into the amount field only when rowIndex is -1, so it must be non-null in that case.
     */
    public BigDecimal amount;

    /**
     * A value of 1 routes the saved entry to AddInvoiceFragment; any other value routes it to
     * PaymentListFragment.
     */
    public int entryMode;
    /**
     * Existing payment used to prefill the form and to carry pmt_ID into the saved entry; may be
     * null.
     */
    public HashMap paymentData;
    /**
     * A value of -1 means a new payment: the add title is used, Delete is hidden and list mode
     * appends. Any other value is the paymentList index that is replaced on save.
     */
    public int rowIndex;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the layout's root element are not
        // applied.
        return inflater.inflate(R.layout.payment_entry_screen,null);
    }

    @Override
    public void onResume() {
        super.onResume();
        String title = activity.getResources().getString(R.string.al_add_payment_title);
        if(rowIndex>=0)
            title = activity.getResources().getString(R.string.al_edit_payment_title);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }

    }

    public Calendar calendar;
    public AppCompatActivity activity;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached here because onResume, saveEntry and updateDateText all read it, so this method
        // must have run before any of them.
        activity = (AppCompatActivity) getActivity();
        final EditText et_amount = activity.findViewById(R.id.et_amount);
        final EditText et_note = activity.findViewById(R.id.et_note);
        final Spinner spinner_pmtType = activity.findViewById(R.id.spinner_pmtType);

        et_amount.setFilters(new InputFilter[]{new AmountInputFilter()});
        Button button_SaveAddnew = activity.findViewById(R.id.button_SaveAddnew);
        button_SaveAddnew.setOnClickListener(this);
        LinearLayout  ll_dateselection = activity.findViewById(R.id.ll_dateselection);
        ll_dateselection.setOnClickListener(this);

        calendar = Calendar.getInstance();
        String amt = "";
        String note ="";
        // Types are 1-based, and the spinner position is pmtType-1, so the default of 1 selects
        // position 0.
        int pmtType = 1;
        Date date = new Date();
        if(paymentData!=null) {
            date = (Date) paymentData.get("pmt_Date");
            amt = (paymentData.get("pmt_Amount")!=null)?paymentData.get("pmt_Amount").toString():"";
            // pmt_Type is read from its string form, e.g. "3" gives 3 and spinner position 2; a
            // non-numeric value throws NumberFormatException.
            pmtType=(paymentData.get("pmt_Type")!=null)?Integer.parseInt(paymentData.get("pmt_Type").toString()):1;
            note = (paymentData.get("pmt_Notes")!=null)?paymentData.get("pmt_Notes").toString():"";
        }
        Button btn_close = activity.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        Button button_Delete = activity.findViewById(R.id.button_Delete);
        button_Delete.setOnClickListener(this);
        // For a new entry the preset amount replaces any amount taken from paymentData.
        if(rowIndex==-1) {
            amt = amount.toString();
            button_Delete.setVisibility(View.GONE);
        }else button_Delete.setVisibility(View.VISIBLE);
        // calendar holds the chosen date: the date picker is seeded from it and saveEntry stores
        // its time.
        calendar.setTime(date);
        updateDateText();
        et_amount.setText(amt);
        et_note.setText(note);
        spinner_pmtType.setSelection(pmtType-1);
    }

    public boolean exitRequested=false;
    /**
     * With goBack true the back stack is popped to the receiving screen after storing; with false,
     * as on a back press, the entry is stored and the screen stays.
     */
    public void saveEntry(boolean goBack) {
        AddInvoiceFragment addInvoiceFragment;
        HashMap paymentEntry;
        PaymentListFragment paymentListFragment;

        final EditText et_amount = activity.findViewById(R.id.et_amount);
        final Spinner spinner_pmtType = activity.findViewById(R.id.spinner_pmtType);
        final EditText et_note = activity.findViewById(R.id.et_note);
        String amt = AppUtils.clean(et_amount.getText().toString());
        int pos = spinner_pmtType.getSelectedItemPosition();
        String type = Integer.toString(pos + 1);//  to make it 1 based
        String note = et_note.getText().toString();
        // Validate the amount, then build the payment entry from the form fields
        if(amt.length()==0) {
             et_amount.setError(getString(R.string.error));
        } else if(Double.parseDouble(amt)==0) {
            // Not allow empty or zero payments
            et_amount.setError(getString(R.string.error));
        } else {
            // Every value is stored as a String except pmt_Date; row_index starts as the original
            // rowIndex, e.g. "-1" for a new entry.
            paymentEntry = new HashMap();
            paymentEntry.put("pmt_Date", calendar.getTime());
            paymentEntry.put("pmt_Amount", amt);
            paymentEntry.put("pmt_Type", type);
            paymentEntry.put("pmt_Notes", note);
            paymentEntry.put("row_index", Integer.toString(rowIndex));
            // Keeps the stored ID so the saved entry stays linked to the payment being edited.
            if(paymentData!=null && paymentData.get("pmt_ID") !=null)
                paymentEntry.put("pmt_ID",paymentData.get("pmt_ID").toString());

            // In this mode the entry is always appended, even when rowIndex is not -1.
            if (entryMode == 1) {
                Fragment fragment = getParentFragment().getChildFragmentManager().findFragmentByTag("add_invoice_tag");
                if (fragment != null) {
                    addInvoiceFragment = (AddInvoiceFragment) fragment;
                    addInvoiceFragment.payments.add(paymentEntry);
                    if (goBack) {
                        AppUtils.hideKeyboard(activity);
                        // Flag 0 pops every state above the back stack entry named
                        // "add_invoice_tag" but leaves that entry itself.
                        getParentFragment().getChildFragmentManager().popBackStackImmediate("add_invoice_tag", 0);
                    }
                }
            } else {
                Fragment fragment = getParentFragment().getChildFragmentManager().findFragmentByTag("list_payment_tag");
                if (fragment != null) {
                    paymentListFragment = (PaymentListFragment) fragment;
                    // A new entry gets row_index equal to the list size before the add, e.g. "3"
                    // for a list of three, which is its position after the add.
                    if (rowIndex == -1) {
                        paymentEntry.put("row_index", Integer.toString(paymentListFragment.paymentList.size()));
                        paymentListFragment.paymentList.add(paymentEntry);
                    } else paymentListFragment.paymentList.set(rowIndex, paymentEntry);
                    if (goBack)
                        getParentFragment().getChildFragmentManager().popBackStackImmediate("list_payment_tag", 0);
                }
            }

        }
    }


    public void updateDateText() {

        TextView tv_payDate= activity.findViewById(R.id.tv_payDate);

        // Day, abbreviated month name and four-digit year, formatted in the device's default
        // locale.
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        tv_payDate.setText(sdf.format(calendar.getTime()));
    }

    @Override
    public boolean onBackPressed() {
        AppUtils.hideKeyboard(activity);
        if(exitRequested)return true; //if exit operation has been kicked off, then just go back to previous screen.
        // An empty or zero amount only marks the field with an error, and the back press is still
        // consumed.
        saveEntry(false);
        return true;
    }

    @Override
    public void onClick(View view){
        if(view.getId() == R.id.ll_dateselection){
            // Calendar.MONTH and DatePickerDialog both count months from zero, so the picker opens
            // on the stored date.
            DateSetListener listener = new DateSetListener(2, this);
            new DatePickerDialog(activity,listener

                    ,calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            ).show();
        }else if(view.getId() == R.id.button_SaveAddnew){
            saveEntry(true);
        }else if(view.getId() == R.id.button_Delete){
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.al_delete_payment_title));
            builder.setMessage(getString(R.string.al_delete_payment_text));
            // The delete is confirmed first; the positive button hands this fragment to
            // ConfirmActionClickListener.
            builder.setPositiveButton(getString(R.string.al_delete_payment_title), new ConfirmActionClickListener(4, PaymentEntryFragment.this));
            builder.setNegativeButton("cancel", new DialogCancelOrDismissListener(5));
            builder.create().show();
        }else if(view.getId() == R.id.btn_close){
            // The flag must be set before onBackPressed so that onBackPressed skips saving and
            // close discards edits.
            exitRequested=true;
            activity.onBackPressed();
        }
    }
}
