/*
 * Tests the payments of an invoice from the form's paid row: the default amount and validation,
 * adding, editing and deleting payments, and how the form's paid and due totals and the stored
 * invoice and payments rows follow. paid40 builds the common start, a 100.00 line with a 40
 * payment, and list, cell and tapRow read the payment list, whose rows must already be laid out.
 * The tests leave the payment screen with back before checking the form's payments list and
 * totals.
 */
package app.invoice2;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;

import com.tordetia.Invoicecreator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** Payments on an invoice, from the form's paid row. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest extends FormTest {
    /** A form with one 100.00 line and a first payment of 40. */
    AddInvoiceFragment paid40() {
        AddInvoiceFragment form = openForm();
        addLine("Desk", "100");
        click(R.id.total_paid_layout);
        type(R.id.et_amount, "40");
        click(R.id.button_SaveAddnew);
        return form;
    }

    ListView list() {
        return d.findViewById(R.id.payment_list_view);
    }

    String cell(int row, int id) {
        return String.valueOf(((android.widget.TextView) list().getChildAt(row).findViewById(id)).getText());
    }

    void tapRow(int row) {
        list().performItemClick(list().getChildAt(row), row, row);
        idle();
    }

    @Test
    public void firstPaymentDefaultsToTheAmountDueAndAZeroOrEmptyAmountIsRefused() {
        AddInvoiceFragment form = openForm();
        addLine("Desk", "100");
        click(R.id.total_paid_layout);
        // The first payment is prefilled with the whole amount due, 100.00, formatted with two
        // decimals.
        assertEquals("100.00", text(R.id.et_amount));
        // Zero and an empty field are both refused with the same error, and no payment is added.
        for (String amount : new String[] {"0", ""}) {
            type(R.id.et_amount, amount);
            click(R.id.button_SaveAddnew);
            assertEquals("Please enter a valid amount", error(R.id.et_amount));
        }
        assertEquals(0, form.payments.size());
        type(R.id.et_amount, "40");
        click(R.id.button_SaveAddnew);
        assertEquals("$40.00", text(R.id.total_paid_value));
        // 100 - 40 leaves 60 due.
        assertEquals("$60.00", text(R.id.invoice_total_due_value));
        assertEquals("List", text(R.id.active_status));
    }

    @Test
    public void addAnotherFromTheList() {
        AddInvoiceFragment form = paid40();
        click(R.id.total_paid_layout);
        click(R.id.payment_add_button);
        // A further payment defaults to what is still due, 100 - 40 = 60.00.
        assertEquals("60.00", text(R.id.et_amount));
        ((Spinner) d.findViewById(R.id.spinner_pmtType)).setSelection(2);
        click(R.id.button_SaveAddnew);
        assertEquals(2, list().getCount());
        assertEquals("Bank Transfer", cell(1, R.id.pmt_row_type));
        assertEquals("$60.00", cell(1, R.id.pmt_row_amount));
        d.onBackPressed();
        idle();
        assertEquals(2, form.payments.size());
        assertEquals("$100.00", text(R.id.total_paid_value));
        // The two payments cover the whole 100, so nothing is due.
        assertEquals("$0.00", text(R.id.invoice_total_due_value));
    }

    @Test
    public void editOne() {
        AddInvoiceFragment form = paid40();
        click(R.id.total_paid_layout);
        tapRow(0);
        // The editor shows the amount as stored, 40, not in currency format.
        assertEquals("40", text(R.id.et_amount));
        click(R.id.ll_dateselection);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("15-Jan-2024", text(R.id.tv_payDate));
        type(R.id.et_amount, "30");
        click(R.id.button_SaveAddnew);
        assertEquals("15-Jan-2024", cell(0, R.id.pmt_row_date));
        assertEquals("$30.00", cell(0, R.id.pmt_row_amount));
        d.onBackPressed();
        idle();
        assertEquals("30", ((HashMap) form.payments.get(0)).get("pmt_Amount"));
        // The edited amount replaces the old one rather than adding to it: 100 - 30 = 70 due.
        assertEquals("$70.00", text(R.id.invoice_total_due_value));
    }

    @Test
    public void afterSavingPaidDueAndThePaymentsTableAgreeAlsoAfterDeletingOne() {
        paid40();
        click(R.id.total_paid_layout);
        click(R.id.payment_add_button);
        type(R.id.et_amount, "25");
        click(R.id.button_SaveAddnew);
        d.onBackPressed();
        idle();
        AddInvoiceFragment form = saveAndReopen();
        String id = form.invoiceId;
        // printf gives both sums two decimals, so the stored total and the sum of the payment rows
        // compare as text: 40 + 25 = 65.00.
        assertEquals("65.00", one("SELECT printf('%.2f', inv_TotalPaid) FROM invoice WHERE inv_ID=?", id));
        assertEquals("65.00", one("SELECT printf('%.2f', sum(pmt_Amount)) FROM payments WHERE pmt_InvoiceID=?", id));
        assertEquals("$65.00", text(R.id.total_paid_value));
        // 100 - 65 = 35 due after the reopen.
        assertEquals("$35.00", text(R.id.invoice_total_due_value));

        // deleting a stored payment after confirming removes its row on the next save
        click(R.id.total_paid_layout);
        tapRow(0);
        click(R.id.button_Delete);
        confirm();
        assertEquals(1, list().getCount());
        d.onBackPressed();
        idle();
        // The deleted first row was the 40 payment, leaving 25 paid, 100 - 25 = 75 due, and one
        // payments row for the invoice after the save.
        assertEquals("$25.00", text(R.id.total_paid_value));
        saveAndReopen();
        assertEquals("25.00", one("SELECT printf('%.2f', inv_TotalPaid) FROM invoice WHERE inv_ID=?", id));
        assertEquals("1", one("SELECT count(*) FROM payments WHERE pmt_InvoiceID=?", id));
        assertEquals("$75.00", text(R.id.invoice_total_due_value));
    }
}
