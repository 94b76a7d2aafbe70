/*
 * Opens the statement screen for the summary fragment's client. It carries over the client id and
 * the selected company id, plus two labels read from the activity's views at click time, then asks
 * the parent ContainerFragment to show the new fragment.
 */
package app.invoice3;

import com.tordetia.Invoicecreator.R;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.invoice.ui2.ContainerFragment;

import androidx.appcompat.app.AppCompatActivity;

import logging.Logger;

public final class CreateStatementClickListener implements View.OnClickListener {
    public final InvoiceSummaryFragment fragment;

    public final AppCompatActivity activity;

    public CreateStatementClickListener(InvoiceSummaryFragment fragment, AppCompatActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Logger.log("InvoiceLog", "Create Statement Clicked");
        Bundle args = new Bundle();
        args.putString("fragment_tag", "create_statement_tag");
        StatementFragment statement = new StatementFragment();
        statement.clientId = fragment.clientId;
        statement.businessId = fragment.companyId;
        // InvoiceSummaryFragment.onActivityCreated fills this view with the client's name, so that
        // name is what reaches the statement here.
        statement.businessName = (((TextView) activity.findViewById(R.id.businessName)).getText().toString());
        // The subtitle is the company name currently selected in the spinner.
        statement.subtitle = (((Spinner) activity.findViewById(R.id.spinnerCompanySelector)).getSelectedItem().toString());
        statement.setArguments(args);
        ((ContainerFragment) fragment.getParentFragment()).showFragment(statement, true);
    }
}
