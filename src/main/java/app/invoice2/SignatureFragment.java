/*
 * Captures a handwritten signature and stores it as a Base64 PNG string in the invoice data.
 * onActivityCreated locks portrait, posts a delayed DelayedRunnable and, when sigBase64 holds a
 * saved signature, shows it as a preview instead of the drawing pad. On save, a blank pad is
 * detected by comparing its transparent bitmap with an empty bitmap of the same size and config. A
 * signed pad is encoded and written to AddInvoiceFragment.invoiceData, and the back stack returns
 * to that screen. onPause lifts the orientation lock and shows the tab bar again.
 */
package app.invoice2;

import app.invoice.ui.DialogCancelOrDismissListener;

import androidx.appcompat.app.AppCompatActivity;
import android.os.Bundle;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import app.cache.DelayedRunnable;
import app.invoice.ui2.BackPressListener;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.tordetia.Invoicecreator.Dashboard;
import com.tordetia.Invoicecreator.R;
import logging.Logger;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;

public class SignatureFragment extends androidx.fragment.app.Fragment implements View.OnClickListener, BackPressListener {
    /**
     * Base64 image bytes of a signature saved earlier; when it is non-null, the screen opens in
     * preview mode, so it must be set before onActivityCreated.
     */
    public String sigBase64;
    public SignaturePad mSignaturePad;
    /**
     * Set in onActivityCreated and needed by onPause, which calls Dashboard's setTabBarVisible.
     */
    public Dashboard activity;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // A null parent means the layout's root layout params are ignored.
        return inflater.inflate(R.layout.signature_screen,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (Dashboard) getActivity();
        // Portrait is locked while this screen is shown, and onPause() restores unspecified orientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Handler handler = new Handler();
        // Runs 200 ms later on the looper of the thread calling onActivityCreated().
        handler.postDelayed(new DelayedRunnable(22, SignatureFragment.this), 200);
        LinearLayout ll_Header = activity.findViewById(R.id.ll_signatureheader);
        LinearLayout ll_signatureview = activity.findViewById(R.id.ll_signatureview);
        mSignaturePad =activity.findViewById(R.id.signature_pad);

        // With a saved signature, the decoded image is previewed and the drawing header hidden.
        // Otherwise the pad is shown directly.
        if(sigBase64!=null){
            ImageView iv_sign = activity.findViewById(R.id.iv_sign);

            // Decoded with the same Base64.DEFAULT flags used when saving; decodeByteArray returns
            // null for bytes it cannot decode as an image.
            byte[] signatureBytes = Base64.decode(sigBase64,Base64.DEFAULT);
            Bitmap signatureImage= BitmapFactory.decodeByteArray(signatureBytes, 0, signatureBytes.length);
            iv_sign.setImageBitmap(signatureImage);
            ll_Header.setVisibility(View.GONE);
            ll_signatureview.setVisibility(View.VISIBLE);
        }else{
            ll_Header.setVisibility(View.VISIBLE);
            ll_signatureview.setVisibility(View.GONE);
        }

        Button btnClear = activity.findViewById(R.id.btnClear_sign);
        btnClear.setOnClickListener(this);
        Button btnSave = activity.findViewById(R.id.btnSave_sgn);
        btnSave.setOnClickListener(this);
        Button btnOk = activity.findViewById(R.id.btnOk_sign);
        btnOk.setOnClickListener(this);
        Button btnChange = activity.findViewById(R.id.btnChange_sign);
        btnChange.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        String title = getActivity().getResources().getString(R.string.signature);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }

    }

    @Override
    public boolean onBackPressed() {
        // Consumes every back press without saving or leaving.
        return true;
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.btnSave_sgn){

            // The opaque bitmap is the one that gets stored; the transparent one serves only the
            // blank check.
            Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();

            Bitmap transparentSignature = mSignaturePad.getTransparentSignatureBitmap();
            // A freshly created bitmap starts fully transparent, so sameAs is true only when
            // nothing has been drawn on the pad.
            Bitmap blankBitmap = Bitmap.createBitmap(transparentSignature.getWidth(), transparentSignature.getHeight(), transparentSignature.getConfig());

            boolean same=  transparentSignature.sameAs(blankBitmap);
            if(same) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Please provide a valid signature");
                builder.setCancelable(true);
                builder.setNegativeButton(getString(R.string.ok), new DialogCancelOrDismissListener(7));

                builder.create().show();
                Logger.log("InvoiceLog","No Sign Found");
            }
            else {
                Fragment f = getParentFragment().getChildFragmentManager().findFragmentByTag("add_invoice_tag");
                if(f!=null) {
                    AddInvoiceFragment addInvoiceFragment = (AddInvoiceFragment) f;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    Logger.log("InvoiceLog",encoded);
                    // Base64.DEFAULT wraps lines, and preview decoding in onActivityCreated
                    // accepts the same format.
                    addInvoiceFragment.invoiceData.put("key_inv_signature_base64", encoded);
                    // If the invoice fragment is not found, nothing is stored and the screen stays
                    // open.
                    getParentFragment().getChildFragmentManager().popBackStackImmediate("add_invoice_tag",0);
                }
            }
        }else if(id == R.id.btnChange_sign){
            // Switches from the preview back to the drawing pad without clearing the pad.
            LinearLayout ll_Header = activity.findViewById(R.id.ll_signatureheader);
            LinearLayout ll_signatureview = activity.findViewById(R.id.ll_signatureview);
            ll_Header.setVisibility(View.VISIBLE);
            ll_signatureview.setVisibility(View.GONE);
        }else if(id == R.id.btnClear_sign){
            mSignaturePad.clear();
        }else if(id == R.id.btnOk_sign){
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.al_delete_payment_title));
            builder.setMessage(getString(R.string.al_delete_payment_text));
            // The positive button hands this fragment to ConfirmActionClickListener.
            builder.setPositiveButton(getString(R.string.al_delete_payment_title), new ConfirmActionClickListener(5, SignatureFragment.this));
            builder.setNegativeButton("cancel", new DialogCancelOrDismissListener(6));
            builder.create().show();
        }
    }


    /**
     * Undoes the portrait lock from onActivityCreated() and shows the tab bar again.
     */
    @Override
    public void onPause(){
        super.onPause();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        activity.setTabBarVisible(true);
    }
}
