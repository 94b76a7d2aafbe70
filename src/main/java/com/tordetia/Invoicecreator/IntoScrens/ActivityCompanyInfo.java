/*
 * Edits the business details kept in the business table. onCreate fills seven text fields from the
 * table's first row. companyInfoNextButtonClick reads them back and trims them, rejects an empty
 * company name or a malformed e-mail, writes all seven values and then opens ActivityCompanyLogo.
 * The two methods share no fields: each looks the views up again by id, so both must use the same
 * layout ids.
 */
package com.tordetia.Invoicecreator.IntoScrens;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.tordetia.Invoicecreator.R;

import app.invoice.ui.HideKeyboardOnDoneListener;
import app.invoice.ui.InvoiceDatabaseHelper;

public  class ActivityCompanyInfo extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_company_info);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_business_info));
        }

        ((EditText) findViewById(R.id.bus_Email)).setOnEditorActionListener(new HideKeyboardOnDoneListener());

        EditText txtCompanyName = findViewById(R.id.bus_CompanyName);
        EditText txtEmail = findViewById(R.id.bus_Email);
        EditText txtPhone = findViewById(R.id.bus_Phone);
        EditText txtAddr1 = findViewById(R.id.bus_Addr1);
        EditText txtAddr2 = findViewById(R.id.bus_Addr2);
        EditText txtAddr3 = findViewById(R.id.bus_Addr3);
        EditText txtBusNumber=findViewById(R.id.bus_number);

        SQLiteDatabase db = InvoiceDatabaseHelper.getInstance(this).database;
        Cursor cursor = db.rawQuery("SELECT bus_CompanyName,bus_Email,bus_Phone,bus_Addr1,bus_Addr2,bus_Addr3,bus_Number FROM business", null);

        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs and every field stays blank.
        cursor.moveToFirst();

        // The break makes this run at most once, so only the first row's values reach the fields
        // even if the table holds several rows.
        while (!cursor.isAfterLast()) {
            txtCompanyName.setText(cursor.getString(cursor.getColumnIndex("bus_CompanyName")));
            txtEmail.setText(cursor.getString(cursor.getColumnIndex("bus_Email")));
            txtPhone.setText(cursor.getString(cursor.getColumnIndex("bus_Phone")));
            txtAddr1.setText(cursor.getString(cursor.getColumnIndex("bus_Addr1")));
            txtAddr2.setText(cursor.getString(cursor.getColumnIndex("bus_Addr2")));
            txtAddr3.setText(cursor.getString(cursor.getColumnIndex("bus_Addr3")));
            txtBusNumber.setText(cursor.getString(cursor.getColumnIndex("bus_Number")));
            break;
        }

        cursor.close();
    }

    public  void companyInfoNextButtonClick(final  View view) {
        EditText txtCompanyName = findViewById(R.id.bus_CompanyName);
        EditText txtEmail = findViewById(R.id.bus_Email);
        EditText txtPhone = findViewById(R.id.bus_Phone);
        EditText txtAddr1 = findViewById(R.id.bus_Addr1);
        EditText txtAddr2 = findViewById(R.id.bus_Addr2);
        EditText txtAddr3 = findViewById(R.id.bus_Addr3);
        EditText txtBusNumber=findViewById(R.id.bus_number);

        // Trimming before the checks means a name of only spaces counts as empty and the e-mail is
        // matched without surrounding blanks; the trimmed values are also what gets stored.
        String companyName = txtCompanyName.getText().toString().trim();
        String email = txtEmail.getText().toString().trim();
        String phone = txtPhone.getText().toString().trim();
        String addr1 = txtAddr1.getText().toString().trim();
        String addr2 = txtAddr2.getText().toString().trim();
        String addr3 = txtAddr3.getText().toString().trim();
        String businessNumber=txtBusNumber.getText().toString().trim();

        if (companyName.length() == 0) {
            txtCompanyName.setError(getString(R.string.error_enter_company));
            // Returning here leaves the database untouched and keeps the user on this screen with
            // the error shown on the field.
            return;
        }

        // a valid e-mail address is required
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            txtEmail.setError(getString(R.string.info_invalid_email));
            return;
        }

        SQLiteDatabase db = InvoiceDatabaseHelper.getInstance(this).database;
        // With no WHERE clause the update sets these columns on every row of business; if the
        // table has no row nothing is written, yet the next screen still opens. Phone, addresses
        // and business number are not checked and may be stored as empty strings.
        db.execSQL("UPDATE business SET bus_CompanyName=?, bus_Email=?, bus_Phone=?,bus_Addr1=?,bus_Addr2=?,bus_Addr3=?,bus_Number=?",
                new String[]{companyName, email, phone, addr1, addr2, addr3,businessNumber});

        startActivity(new Intent(this, ActivityCompanyLogo.class));
    }

}
