/*
 * Starts an email to the address shown on the summary's email button and lets the user pick the
 * app.
 */
package app.invoice3;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

public final class EmailClickListener implements View.OnClickListener {

    public final InvoiceSummaryFragment fragment;
    public final Button emailButton;

    public EmailClickListener(InvoiceSummaryFragment fragment, Button emailButton) {
        this.fragment = fragment;
        this.emailButton = emailButton;
    }

    @Override
    public void onClick(View v) {
        // The address is read from the button text at click time. onActivityCreated sets that
        // text, and it disables the button when no address exists.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", emailButton.getText().toString(), null));
        Intent chooser = Intent.createChooser(intent, "Email");
        fragment.startActivity(chooser);
    }
}
