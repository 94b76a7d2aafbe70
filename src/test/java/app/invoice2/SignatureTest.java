/*
 * Robolectric tests of an invoice's signature screen, reached from the form's signature row. They
 * check that an empty pad is refused and that a drawn stroke is kept as a Base64 PNG in the form
 * data and in the signature table. They also check that a reopened invoice shows the stored image
 * with a way back to the pad, and that confirmed removal clears it. Native graphics mode lets the
 * stroke produce real pixels to encode.
 */
package app.invoice2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetia.Invoicecreator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A signature on a document, from the form's signature row. Drawing needs real pixels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SignatureTest extends FormTest {
    int visibility(int id) {
        return d.findViewById(id).getVisibility();
    }

    /** Opens the signature screen and lets its delayed start run. */
    void openSignature() {
        click(R.id.signature_layout);
        // Advancing the clock 200 ms runs tasks the screen posts with a delay; a plain idle would
        // leave them queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    void draw() {
        View pad = d.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        int[][] points = {{20, 20}, {80, 90}, {140, 40}, {200, 110}};
        for (int i = 0; i < points.length; i++) {
            // The first point is ACTION_DOWN, the last ACTION_UP and the two between ACTION_MOVE,
            // giving one stroke through four points.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share down time t and come 20 ms apart, so the last one is at t + 60.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, points[i][0], points[i][1], 0));
        }
    }

    /** A new invoice with a 10.00 line, signed and saved, opened again from the list. */
    AddInvoiceFragment signedAndReopened() {
        openForm();
        addLine("Desk", "10");
        openSignature();
        draw();
        click(R.id.btnSave_sgn);
        return saveAndReopen();
    }

    @Test
    public void saveADrawnSignatureAndAnEmptyPadIsRefused() {
        AddInvoiceFragment form = openForm();
        addLine("Desk", "10");
        openSignature();
        // While the pad is open, the tabs are hidden and the screen is held in portrait; a
        // successful save restores both.
        assertEquals(View.GONE, d.tabHost.getTabWidget().getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, d.getRequestedOrientation());
        assertEquals(View.VISIBLE, visibility(R.id.ll_signatureheader));
        click(R.id.btnSave_sgn);
        assertEquals("Please provide a valid signature",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // A refused save stores nothing in the form data.
        assertNull(form.invoiceData.get("key_inv_signature_base64"));

        draw();
        click(R.id.btnSave_sgn);
        assertEquals(View.VISIBLE, d.tabHost.getTabWidget().getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, d.getRequestedOrientation());
        String png = (String) form.invoiceData.get("key_inv_signature_base64");
        // Base64 flag 0 is the default alphabet, and bytes 1 to 3 of every PNG file spell PNG.
        assertEquals("PNG", new String(Base64.decode(png, 0), 1, 3));
        click(R.id.save_button);
        // The inner query picks the newest invoice id and the outer one reads the signature stored
        // for it, which must equal the form's string.
        assertEquals(png, one("SELECT sign_Data FROM invoice_signature WHERE sign_InvoiceID=?", one("SELECT max(inv_ID) FROM invoice")));
    }

    @Test
    public void reopeningShowsTheSavedImageAndChangeShowsThePad() {
        signedAndReopened();
        openSignature();
        assertEquals(View.VISIBLE, visibility(R.id.ll_signatureview));
        assertEquals(View.GONE, visibility(R.id.ll_signatureheader));
        assertNotNull(((ImageView) d.findViewById(R.id.iv_sign)).getDrawable());
        click(R.id.btnChange_sign);
        assertEquals(View.VISIBLE, visibility(R.id.ll_signatureheader));
        assertEquals(View.GONE, visibility(R.id.ll_signatureview));
    }

    @Test
    public void removingAfterConfirmingClearsIt() {
        AddInvoiceFragment form = signedAndReopened();
        // The id is kept before removal because the final query needs it after the form is
        // reopened.
        String id = form.invoiceId;
        openSignature();
        click(R.id.btnOk_sign);
        // Removal takes effect only after the confirmation. The key is then gone from the form
        // data, not set to null.
        confirm();
        assertFalse(form.invoiceData.containsKey("key_inv_signature_base64"));
        saveAndReopen();
        assertNull(one("SELECT sign_Data FROM invoice_signature WHERE sign_InvoiceID=?", id));
        openSignature();
        // With the signature gone, the signature screen opens on the empty pad again.
        assertEquals(View.VISIBLE, visibility(R.id.ll_signatureheader));
    }
}
