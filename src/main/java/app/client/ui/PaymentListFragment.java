/*
 * Shows the open invoice's payments and opens PaymentEntryFragment to add or edit one.
 * onActivityCreated turns each payment HashMap into display strings for date, type name and
 * amount. It keeps the same order, so a tapped position is also the index into paymentList. A new
 * payment is prefilled with the amount still owed, which is amountDue minus every recorded
 * payment.
 */
package app.client.ui;

import com.tordetia.Invoicecreator.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.invoice.ui2.ContainerFragment;
import app.invoice2.PaymentEntryFragment;
import bundles.BundleUtils;
import utils.AppUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Lists the payments of the open invoice. paymentList and deletedPayments are the form's own
 * payments and removedPayments lists, so what PaymentEntryFragment adds, replaces or deletes here
 * is what the form shows and saves. amountDue is the form's grand total.
 */
public class PaymentListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public ArrayList paymentList;
    public ArrayList deletedPayments;
    public BigDecimal amountDue;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_list, null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.items_title_payments));
        }
    }

    /**
     * rowIndex -1 adds a payment, prefilled with what is still due; any other value edits that
     * row.
     */
    public final void openPayment(int rowIndex) {
        PaymentEntryFragment fragment = new PaymentEntryFragment();
        fragment.entryMode = 2;
        fragment.rowIndex = rowIndex;
        if (rowIndex == -1) {
            // Exact BigDecimal subtraction from each amount's string form. Example: 210 due with
            // payments of 100 and 150 gives -40, which max clamps to 0.
            BigDecimal due = amountDue;
            for (int i = 0; i < paymentList.size(); i++) {
                due = due.subtract(new BigDecimal(((HashMap) paymentList.get(i)).get("pmt_Amount").toString()));
            }
            fragment.amount = due.max(BigDecimal.ZERO);
        } else {
            // Hands over the list's own map for that row, not a copy.
            fragment.paymentData = (HashMap) paymentList.get(rowIndex);
        }
        fragment.setArguments(BundleUtils.createBundle("fragment_tag", "add_payment_tag"));
        ((ContainerFragment) getParentFragment()).showFragment(fragment, true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.payment_add_button) {
            openPayment(-1);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position is used directly as the row index, which holds because the display rows
        // mirror paymentList.
        openPayment(position);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String[] types = getResources().getStringArray(R.array.payment_types);
        ArrayList rows = new ArrayList();
        // Display rows are built once here, so changes to paymentList show only after this method
        // runs again.
        for (int i = 0; i < paymentList.size(); i++) {
            HashMap payment = (HashMap) paymentList.get(i);
            HashMap row = new HashMap();
            // pmt_Date must hold a Date object, or the cast fails.
            row.put("date", AppUtils.formatDisplayDate((Date) payment.get("pmt_Date")));
            // pmt_Type is 1-based: type "1" maps to the first entry of payment_types.
            row.put("type", types[Integer.parseInt(payment.get("pmt_Type").toString()) - 1]);
            // Parsed as a double only for display formatting.
            row.put("amount", AppUtils.formatAmount(Double.parseDouble(payment.get("pmt_Amount").toString())));
            rows.add(row);
        }

        // The SimpleAdapter binds date, type and amount to the three row views, in that order.
        ListView listView = getActivity().findViewById(R.id.payment_list_view);
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.payment_list_row,
                new String[]{"date", "type", "amount"},
                new int[]{R.id.pmt_row_date, R.id.pmt_row_type, R.id.pmt_row_amount}));
        listView.setOnItemClickListener(this);
        getActivity().findViewById(R.id.payment_add_button).setOnClickListener(this);
    }
}
