/*
 * Finishes what a screen was waiting for once a Handler delivers the message: opening, sharing or
 * mailing a written PDF, or going on after a camera permission answer. The constructor fixes mode,
 * which decides both how owner is cast and how the message is read, so the two must be given
 * together. PDF files are turned into content URIs through FileProvider with a read grant. mailPdf
 * is shared by the invoice form and the statement preview.
 */
package app.connection;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.tordetia.Invoicecreator.IntoScrens.ActivityCompanyLogo;
import com.tordetia.Invoicecreator.R;

import java.io.File;

import app.invoice2.AddInvoiceFragment;
import app.invoice3.PreviewFragment;
import callbacks.PermissionCallback;
import utils.AppUtils;

/** Finishes a pending action once told; mode picks the owner's kind. */
public class PendingActionHandler implements Handler.Callback {
    /**
     * 1 treats owner as an AddInvoiceFragment, 2 as an ActivityCompanyLogo and 3 as a
     * PreviewFragment; any other value makes handleMessage do nothing.
     */
    public final int mode;
    public final Object owner;

    public PendingActionHandler(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (mode) {
            case 1: { // AddInvoiceFragment: the PDF is written
                // message.obj is the written PDF; pendingAction 1 opens it, 2 shares it and 3 mails it
                // to the document's client.
                AddInvoiceFragment fragment = (AddInvoiceFragment) owner;
                // The progress bar is hidden for every pendingAction, including values other than
                // 1 to 3, which then do nothing more.
                ProgressBar progressBar = fragment.activity.findViewById(R.id.progressbar);
                progressBar.setVisibility(View.GONE);
                File pdfFile = (File) message.obj;
                // FileProvider throws IllegalArgumentException when the file lies outside the
                // paths configured for this authority, so the PDF must be written under one of
                // them.
                Uri uri = FileProvider.getUriForFile(fragment.activity, "com.tordetia.Invoicecreator.provider", pdfFile);
                if (fragment.pendingAction == 1) {
                    Toast.makeText(fragment.activity, fragment.getString(R.string.preview_pdf_saved, pdfFile.getName()), Toast.LENGTH_LONG).show();
                    Intent view = new Intent(Intent.ACTION_VIEW);
                    view.setDataAndType(uri, "application/pdf");
                    // The grant lets the chosen app read the content URI, which it could not
                    // otherwise open.
                    view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    fragment.startActivity(Intent.createChooser(view, fragment.getString(R.string.preview_open_pdf)));
                } else if (fragment.pendingAction == 2) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("application/pdf");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    fragment.startActivity(Intent.createChooser(share, fragment.getString(R.string.preview_share)));
                } else if (fragment.pendingAction == 3) {
                    // The recipient comes from the client record named by the form's inv_ClientID;
                    // the subject carries the document number and uses the invoice wording only
                    // when documentType is 1.
                    String clientId = AppUtils.toSafeString(fragment.invoiceData.get("inv_ClientID"));
                    String clientEmail = AppUtils.toSafeString(AppUtils.getClient(fragment.activity, clientId).get("client_Email"));
                    String number = AppUtils.toSafeString(fragment.invoiceData.get("inv_Number"));
                    mailPdf(fragment, clientEmail, fragment.getString(fragment.documentType == 1
                            ? R.string.preview_mail_subject_invoice : R.string.preview_mail_subject_estimate, number), uri);
                }
                break;
            }
            case 2: { // ActivityCompanyLogo: the camera permission is granted or refused
                ActivityCompanyLogo activity = (ActivityCompanyLogo) owner;
                // what 1 means the permission was granted; any other value is a refusal, and obj
                // is appended to the toast text.
                if (message.what == 1) {
                    activity.imagePicker.startChooser(activity, new PermissionCallback(activity));
                } else {
                    Toast.makeText(activity, "Permission Denied\n" + message.obj, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 3: { // PreviewFragment: the statement's PDF is written; it goes to the client
                PreviewFragment fragment = (PreviewFragment) owner;
                // Unlike mode 1, no progress bar is touched here, and the address comes straight
                // from the fragment's clientEmail field.
                mailPdf(fragment, fragment.clientEmail, fragment.getString(R.string.statement_mail_subject, fragment.companyName),
                        FileProvider.getUriForFile(fragment.requireContext(), "com.tordetia.Invoicecreator.provider", (File) message.obj));
                break;
            }
        }
        // Returning true for every mode tells Handler the message is handled, so Handler's own
        // handleMessage is not called.
        return true;
    }

    /** Offers the PDF at uri to a mail app, addressed to "to" under the subject. */
    static void mailPdf(Fragment fragment, String to, String subject, Uri uri) {
        Intent mail = new Intent(Intent.ACTION_SEND);
        mail.setType("application/pdf");
        // EXTRA_EMAIL takes an array of addresses; here it always holds exactly one.
        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        mail.putExtra(Intent.EXTRA_SUBJECT, subject);
        mail.putExtra(Intent.EXTRA_STREAM, uri);
        // Without the read grant, the mail app could not attach the file behind the content URI.
        mail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivity(Intent.createChooser(mail, fragment.getString(R.string.preview_send_mail)));
    }
}
