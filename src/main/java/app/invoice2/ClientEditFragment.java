/*
 * Lets the user create or edit one row of the clients table, with the fields filled from the
 * database or from a picked phone contact. onActivityCreated caches the activity, wires the
 * buttons, loads the row for clientId and takes a snapshot of the form into originalValues.
 * saveClient later compares the form with that snapshot, checks the name and email, then updates
 * or inserts. When mode is 1, a new client is handed to the fragment tagged add_invoice_tag and
 * the back stack returns to it.
 */
package app.invoice2;

import com.tordetia.Invoicecreator.R;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.invoice.ui.HideKeyboardOnDoneListener;
import app.invoice.ui.InvoiceDatabaseHelper;
import app.invoice.ui2.BackPressListener;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import utils.AppUtils;

public class ClientEditFragment extends Fragment implements BackPressListener {

    /**
     * An empty string means a new client. onResume and saveClient call length() on it, so it must
     * hold a string once onActivityCreated has passed it through AppUtils.clean.
     */
    public String clientId;
    /**
     * Snapshot taken at the end of onActivityCreated. saveClient compares it with the live form so
     * it can skip an existing client that has not changed.
     */
    public Bundle originalValues;
    public AppCompatActivity activity;
    /**
     * Read by onBackPressed: while false, a back press saves the form first. onActivityCreated
     * resets it to false.
     */
    public boolean saved;
    /**
     * A value of 1 makes a saved new client go back to the add-invoice fragment, and makes a
     * failed check pop the back stack. The delete button is shown only when this is -1.
     */
    public int mode; //When clients are added from add invoice

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_clients, null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // An empty clientId keeps the add title, and any other id switches to the edit title. This
        // relies on onActivityCreated, which runs earlier in the lifecycle, having set activity
        // and clientId.
        Resources res = activity.getResources();
        String title = res.getString(R.string.add_client_menu);
        if (clientId.length() > 0) {
            title = getActivity().getResources().getString(R.string.edit_client_menu);
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Reads the six fields, trimmed, under keys named like the clients columns. The snapshot and
     * the check in saveClient both use this method, so both sides are trimmed alike: a name
     * changed from "Ann" to "Ann " reads as "Ann" both times.
     */
    public final Bundle collectFormValues() {
        Bundle bundle = new Bundle();
        EditText editText = activity.findViewById(R.id.client_edit_name);
        bundle.putString("client_Name", editText.getText().toString().trim());
        editText = activity.findViewById(R.id.client_edit_email);
        bundle.putString("client_Email", editText.getText().toString().trim());
        editText = activity.findViewById(R.id.client_edit_phone);
        bundle.putString("client_Phone", editText.getText().toString().trim());
        editText = activity.findViewById(R.id.client_edit_address1);
        bundle.putString("client_Addr1", editText.getText().toString().trim());
        editText = activity.findViewById(R.id.client_edit_address2);
        bundle.putString("client_Addr2", editText.getText().toString().trim());
        editText = activity.findViewById(R.id.client_edit_address3);
        bundle.putString("client_Addr3", editText.getText().toString().trim());
        return bundle;
    }

    /**
     * popup decides whether field errors are shown and whether a successful save ends with
     * activity.onBackPressed(). onBackPressed in this class passes false.
     */
    public final void saveClient(boolean popup) {
        Bundle formValues = collectFormValues();
        // An unchanged form returns early only for an existing client. A new client with an
        // unchanged form still goes through the checks, so a blank new form fails the name check.
        if (AppUtils.bundlesEqual(originalValues, formValues)) {
            if (clientId.length() > 0) {
                //Editing an existing client --- Nothing changed
                if (popup) {
                    //Move back
                    activity.onBackPressed();
                }
                return;
            }
        }

        String clientName = formValues.getString("client_Name");

        //Email is optional

        String clientEmail = formValues.getString("client_Email");

        String clientPhone = formValues.getString("client_Phone");

        String clientAddress1 = formValues.getString("client_Addr1");

        String clientAddress2 = formValues.getString("client_Addr2");

        String clientAddress3 = formValues.getString("client_Addr3");
        // Name is required. The field error appears only when popup is true, but the log entry and
        // the mode-1 pop happen either way.
        if (clientName.length() == 0) {
            if (popup) {
                EditText editText = activity.findViewById(R.id.client_edit_name);
                editText.setError(getString(R.string.add_client_error_name));
            }
            Log.d("InvoiceLog", "Client Name Error");

            //Pop out this fragment
            if (mode == 1) {
                Log.d("InvoiceLog", "Popping One Fragment");
                // Uses the parent fragment's child manager, so in mode 1 this fragment must sit
                // inside a parent fragment.
                FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
                fragmentManager.popBackStack();
            }
            return;
        }

        if (clientEmail.length() > 0 && (TextUtils.isEmpty(clientEmail) || !Patterns.EMAIL_ADDRESS.matcher(clientEmail).matches())) {
            if (popup) {
                EditText editText = activity.findViewById(R.id.client_edit_email);
                editText.setError(getString(R.string.add_client_error_email));
            }
            //Pop out this fragment
            if (mode == 1) {
                FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
                fragmentManager.popBackStack();
            }
            return;
        }

        SQLiteDatabase db = InvoiceDatabaseHelper.getInstance(activity).database;

        // A non-empty clientId updates that row in place. Otherwise a new row is inserted, and its
        // id is needed for the mode-1 hand-off.
        if (clientId.length() > 0) {
            db.execSQL("UPDATE clients SET client_Name=?,client_Email=?,client_Phone=?,client_Addr1=?,client_Addr2=?,client_Addr3=? WHERE client_ID=?", new String[]{clientName, clientEmail, clientPhone, clientAddress1, clientAddress2, clientAddress3, clientId});
        } else {
            ContentValues values = new ContentValues();
            values.put("client_Name", clientName);
            values.put("client_Email", clientEmail);
            values.put("client_Phone", clientPhone);
            values.put("client_Addr1", clientAddress1);
            values.put("client_Addr2", clientAddress2);
            values.put("client_Addr3", clientAddress3);
            // insert returns the new row id, or -1 when the insert fails. That value is logged and
            // handed to setClient as it is.
            long newId = db.insert("clients", null, values);
            Log.d("InvoiceLog", "INSERTED: " + newId);
            if (mode == 1) {
                //This fragment was open due to a add button click
                //Find the current add invoice fragment and notify the new client added
                Fragment f = getParentFragment().getChildFragmentManager().findFragmentByTag("add_invoice_tag");
                // With flag 0, popBackStackImmediate pops the entries above the one named
                // add_invoice_tag and keeps that entry, then the toast is skipped. If no fragment
                // has the tag, control falls through to the toast and optional back press, as in a
                // normal save.
                if (f != null) {
                    //It is an add invoice fragment
                    ((AddInvoiceFragment) f).setClient(Long.toString(newId), clientName);
                    //Now finish this fragment
                    getParentFragment().getChildFragmentManager().popBackStackImmediate("add_invoice_tag", 0);
                    return;
                }
            }
        }

        // Reached after an update, and after an insert unless the mode-1 hand-off has returned.
        Toast.makeText(activity, R.string.client_saved_message, Toast.LENGTH_SHORT).show();

        if (popup) {
            activity.onBackPressed();
        }
    }

    /**
     * Hides the keyboard, saves unless saved is set, and returns false only in mode 1. Passing
     * popup false means an invalid form is dropped without showing field errors, though in mode 1
     * the failed check still pops the back stack.
     */
    @Override
    public final boolean onBackPressed() {
        AppUtils.hideKeyboard(activity);

        if (!saved) {
            //Save the client without popping up the fragment
            saveClient(false);
        }

        return mode != 1;
    }

    /**
     * Order matters here: the fields are filled before collectFormValues takes the originalValues
     * snapshot. This way the snapshot holds the loaded client rather than empty fields.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (AppCompatActivity) this.getActivity();

        clientId = AppUtils.clean(clientId);
        saved = false;

        EditText lastField = activity.findViewById(R.id.client_edit_address3);
        lastField.setOnEditorActionListener(new HideKeyboardOnDoneListener());

        View saveButton = activity.findViewById(R.id.client_save_button);
        saveButton.setOnClickListener(new SaveClientClickListener(this));

        View importFromContacts = activity.findViewById(R.id.import_from_contacts_btn);
        importFromContacts.setOnClickListener(new ContactsPermissionClickListener(this));

        Button deleteButton = activity.findViewById(R.id.edit_client_delete_btn);

        // Delete is offered only for an existing client opened with mode -1. In every other case
        // the button is set to GONE.
        if (clientId.length() > 0 && mode == -1) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new ConfirmDialogClickListener(this));
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        EditText nameTxt = activity.findViewById(R.id.client_edit_name);
        EditText emailTxt = activity.findViewById(R.id.client_edit_email);
        EditText phoneTxt = activity.findViewById(R.id.client_edit_phone);
        EditText address1Txt = activity.findViewById(R.id.client_edit_address1);
        EditText address2Txt = activity.findViewById(R.id.client_edit_address2);
        EditText address3Txt = activity.findViewById(R.id.client_edit_address3);

        if (clientId != null) {
            SQLiteDatabase db = InvoiceDatabaseHelper.getInstance(activity).database;

            // The id is bound as a parameter. If no row matches, the fields keep the text from the
            // layout.
            Cursor cursor = db.rawQuery("SELECT * From clients WHERE client_ID=?", new String[]{clientId});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        String clientName = cursor.getString(cursor.getColumnIndex("client_Name"));
                        String clientEmail = cursor.getString(cursor.getColumnIndex("client_Email"));
                        String clientPhone = cursor.getString(cursor.getColumnIndex("client_Phone"));
                        String clientAddr1 = cursor.getString(cursor.getColumnIndex("client_Addr1"));
                        String clientAddr2 = cursor.getString(cursor.getColumnIndex("client_Addr2"));
                        String clientAddr3 = cursor.getString(cursor.getColumnIndex("client_Addr3"));

                        nameTxt.setText(clientName);
                        emailTxt.setText(clientEmail);
                        phoneTxt.setText(clientPhone);
                        address1Txt.setText(clientAddr1);
                        address2Txt.setText(clientAddr2);
                        address3Txt.setText(clientAddr3);
                    } finally {
                        cursor.close();
                    }
                }
                cursor.close();
            }
        } else {
            nameTxt.setText("");
            emailTxt.setText("");
            phoneTxt.setText("");
            address1Txt.setText("");
            address2Txt.setText("");
            address3Txt.setText("");
        }

        originalValues = collectFormValues();
    }

    /**
     * Handles a contact pick, which must arrive with request code 1 and RESULT_OK. It reads the
     * contact's display name and id, then the first row returned for phone, email and postal
     * address, and copies them into the form. Other codes and cancelled picks are ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Reading Contacts
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String displayName = "";
            String phoneNumber = "";
            String emailAddress = "";
            String address1 = "";
            String address2 = "";
            String address3 = "";
            Bundle contactData = new Bundle();
            ContentResolver resolver = activity.getContentResolver();

            Uri contactUri = data.getData();
            Cursor cursor = activity.getContentResolver().query(contactUri, null, null, null, null);
            if (cursor != null) {
                String contactId = null;
                // Only the first row of the picked contact is read. When there is none, contactId
                // stays null and the phone lookup is skipped.
                if (cursor.moveToFirst()) {
                    displayName = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.Contacts.DISPLAY_NAME));

                    contactId = cursor.getString(
                            cursor.getColumnIndex(ContactsContract.Contacts._ID));
                }

                //PHONE NUMBER
                if (contactId != null && Integer.parseInt(cursor.getString(
                        cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    // HAS_PHONE_NUMBER is read from the contact cursor's current row, which is
                    // valid because contactId is set only after moveToFirst succeeds. The phone
                    // query binds contactId as a parameter.
                    Cursor phoneCursor = resolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                           "contact_id = ?",
                            new String[]{contactId},
                            null);

                    if (phoneCursor != null) {
                        if (phoneCursor.moveToNext()) {
                            phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        phoneCursor.close();
                    }
                }

                // The email and postal lookups run whatever HAS_PHONE_NUMBER says. Each keeps only
                // the first row.
                Cursor dataCursor = resolver.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        "contact_id = " + contactId,
                        null,
                        null);

                if (dataCursor != null) {
                    if (dataCursor.moveToNext()) {
                        emailAddress = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                    }
                    dataCursor.close();
                }

                dataCursor = resolver.query(
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                        null,
                        "contact_id = " + contactId,
                        null,
                        null);

                if (dataCursor != null) {
                    if (dataCursor.moveToNext()) {
                        address1 = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                        address2 = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                        String region = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                        String country = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                        if (region != null && country !=null) {
                            if (region.length() > 0 && country.length() > 0) {
                                region += ", " + country;
                            }
                        } else if (region == null && country != null) {
                            region = country;
                        }
                        address3 = region;
                    }
                    dataCursor.close();
                }
                cursor.close();

                // A contact with no phone, email or postal row leaves that entry as the empty
                // string it started with, so the matching field is cleared.
                contactData.putString("contact_disp_name", displayName);
                contactData.putString("contact_phone_number", phoneNumber);
                contactData.putString("contact_email_address", emailAddress);
                contactData.putString("contact_postal_address1", address1);
                contactData.putString("contact_postal_address2", address2);
                contactData.putString("contact_postal_address3", address3);
            }

            // If the contact query gave no cursor, contactData is empty. Every field is then set to
            // null text, which clears the form.
            EditText field = activity.findViewById(R.id.client_edit_name);
            field.setText(contactData.getString("contact_disp_name"));
            field = activity.findViewById(R.id.client_edit_email);
            field.setText(contactData.getString("contact_email_address"));
            field = activity.findViewById(R.id.client_edit_phone);
            field.setText(contactData.getString("contact_phone_number"));
            field = activity.findViewById(R.id.client_edit_address1);
            field.setText(contactData.getString("contact_postal_address1"));
            field = activity.findViewById(R.id.client_edit_address2);
            field.setText(contactData.getString("contact_postal_address2"));
            field = activity.findViewById(R.id.client_edit_address3);
            field.setText(contactData.getString("contact_postal_address3"));
        }
    }
}
