package app.invoice2;

import android.content.DialogInterface;

/**
 * Positive button of the confirm dialogs; code picks what is confirmed and owner is the screen
 * that asked.
 */
public class ConfirmActionClickListener implements DialogInterface.OnClickListener {
    public final int code;
    public final Object owner;

    public ConfirmActionClickListener(int code, Object owner) {
        this.code = code;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (code) {
            case 0: { // delete the client (issue 13)
                ClientEditFragment editor = (ClientEditFragment) owner;
                app.invoice.ui.InvoiceDatabaseHelper.getInstance(editor.activity).database.execSQL(
                        "UPDATE clients SET client_Status=9 WHERE client_ID=?", new String[]{editor.clientId});
                editor.saved = true;
                // Back to the client list, past the summary of the deleted client.
                app.invoice.ui2.ContainerFragment container = (app.invoice.ui2.ContainerFragment) editor.getParentFragment();
                container.getChildFragmentManager().popBackStackImmediate("view_client_tag",
                        androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                container.setBackButtonVisible(container.getChildFragmentManager().getBackStackEntryCount() > 0);
                break;
            }
            case 1: // remove the long-pressed line from the form (issue 9)

                break;
            case 2: // delete the line being edited (issue 9)

                break;
            case 3: // delete the saved item (issue 9)

                break;
            case 4: // delete the payment being edited (issue 10)

                break;
            case 5: // remove the saved signature (issue 11)

                break;
            case 6: // delete the estimate (issue 7)

                break;
        }
    }
}
