/*
 * Covers the first run from the welcome screen through business details and logo to the dashboard,
 * reading saved values back from the business table. Before each test the permission library's
 * provider is started and FileProvider's cache is emptied, and after each test the static database
 * helper is closed and cleared, so no test sees another's state. tapLogo links in TedPermission:
 * the logo tap starts that library's activity, which the test then runs itself so its permission
 * result reaches the logo screen. The photo tests grant permissions, write real image files with
 * ImageIO and return them as activity results.
 */
package com.tordetia.Invoicecreator.IntoScrens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.tordetia.Invoicecreator.ActivityWelcome;
import com.tordetia.Invoicecreator.Dashboard;
import com.tordetia.Invoicecreator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

import app.invoice.ui.InvoiceDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A device creates every manifest provider at start; Robolectric only on first use. Each test
     * has its own app dirs, so FileProvider's static cache of them is emptied as well.
     */
    @Before
    public void startProviders() throws Exception {
        Robolectric.setupContentProvider(TedPermissionProvider.class, app.getPackageName() + ".tedpermissionprovider");
        // sCache is a private static field, so reflection is used to reach it; clear on the map it
        // holds empties it for the whole process.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void reset() {
        if (InvoiceDatabaseHelper.instance != null) InvoiceDatabaseHelper.instance.close();
        InvoiceDatabaseHelper.instance = null;
    }

    private String business(String column) {
        // The column name is pasted into the SQL text, so only literal column names belong here;
        // try-with-resources closes the cursor even when getString throws.
        try (Cursor c = InvoiceDatabaseHelper.getInstance(app).database.rawQuery("SELECT " + column + " FROM business", null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps imgLogo and runs TedPermission's own activity from the intent it started. */
    private TedPermissionActivity tapLogo(ActivityCompanyLogo logo) {
        logo.findViewById(R.id.imgLogo).performClick();
        // The library's activity start is recorded on the application's shadow, so its intent is
        // read from there.
        Intent ted = shadowOf(app).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), ted.getComponent().getClassName());
        // Running the library's activity from that intent is what checks the permissions and
        // reports back; without it no chooser is started.
        return Robolectric.buildActivity(TedPermissionActivity.class, ted).setup().get();
    }

    @Test
    public void businessDetailsRefuseAnEmptyNameAndABadEmailAndSaveValidOnes() {
        ActivityCompanyInfo info = Robolectric.buildActivity(ActivityCompanyInfo.class).setup().get();
        EditText name = info.findViewById(R.id.bus_CompanyName);
        EditText email = info.findViewById(R.id.bus_Email);
        // A name of spaces only must count as empty, so the check sees trimmed text.
        type(info, R.id.bus_CompanyName, "   ");
        type(info, R.id.bus_Email, "me@shop.com");
        info.findViewById(R.id.btnCompanyInfoNext).performClick();
        assertEquals("Please enter your company name", String.valueOf(name.getError()));
        type(info, R.id.bus_CompanyName, "My Shop");
        type(info, R.id.bus_Email, "me@shop");
        info.findViewById(R.id.btnCompanyInfoNext).performClick();
        assertEquals("Please enter a valid email address", String.valueOf(email.getError()));
        assertNull(shadowOf(info).getNextStartedActivity());
        // Nothing was saved, so the column still holds an empty string, not null.
        assertEquals("", business("bus_CompanyName"));

        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(info.findViewById(R.id.linearLayoutCompat1).isFocused());
    }

    @Test
    public void firstRunFromWelcomeToDashboardAndTheNextStartSkipsToDashboard() throws Exception {
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        welcome.findViewById(R.id.welcome_skip).performClick();
        Intent started = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivityCompanyInfo.class.getName(), started.getComponent().getClassName());
        ActivityCompanyInfo info = Robolectric.buildActivity(ActivityCompanyInfo.class, started).setup().get();
        // Leading and trailing spaces are stripped before saving, as the read-back of My Shop
        // shows.
        type(info, R.id.bus_CompanyName, " My Shop ");
        type(info, R.id.bus_Email, "me@shop.com");
        type(info, R.id.bus_Phone, "555");
        type(info, R.id.bus_Addr1, "1 Main St");
        type(info, R.id.bus_number, "VAT 9");
        info.findViewById(R.id.btnCompanyInfoNext).performClick();
        assertEquals("My Shop", business("bus_CompanyName"));
        assertEquals("me@shop.com", business("bus_Email"));
        assertEquals("VAT 9", business("bus_Number"));

        // pick a logo: camera granted, the chooser answers with an image
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Built from the intent the info screen started, so the logo screen gets whatever extras
        // that intent carries.
        ActivityCompanyLogo logo = Robolectric.buildActivity(ActivityCompanyLogo.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        // btnChoose stays hidden while there is no logo and appears once one is set.
        assertEquals(View.GONE, logo.findViewById(R.id.btnChoose).getVisibility());
        tapLogo(logo);
        ShadowActivity.IntentForResult chooser = shadowOf(logo).getNextStartedActivityForResult();
        // The chooser is started for result with request code 200; receiveResult below passes the
        // same chooser intent so the shadow returns the result under that code.
        assertEquals(200, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File image = new File(app.getFilesDir(), "logo.png");
        // A real PNG is written because the screen decodes the returned file URI into a bitmap;
        // its width of 40 is then read from the button's drawable.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);
        shadowOf(logo).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        ImageButton imgLogo = logo.findViewById(R.id.imgLogo);
        assertEquals(40, ((BitmapDrawable) imgLogo.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, logo.findViewById(R.id.txtNoLogo).getVisibility());
        assertEquals(View.VISIBLE, logo.findViewById(R.id.btnChoose).getVisibility());

        logo.findViewById(R.id.btnSaveLogo).performClick();
        String stored = business("bus_Logo");
        // The logo is stored as Base64 text; decoding to at least one byte shows an image was
        // saved, not an empty string.
        assertTrue(Base64.decode(stored, Base64.DEFAULT).length > 0);
        Intent dashboard = shadowOf(logo).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), dashboard.getComponent().getClassName());
        // CLEAR_TASK together with NEW_TASK removes the welcome and setup screens from the back
        // stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, dashboard.getFlags());

        // With business details saved, a new welcome screen finishes at once and forwards to the
        // dashboard.
        ActivityWelcome next = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        assertTrue(next.isFinishing());
        assertEquals(Dashboard.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredLogoShowsAndRemovingItSavesNone() {
        ActivityCompanyLogo first = Robolectric.buildActivity(ActivityCompanyLogo.class).setup().get();
        ((ImageButton) first.findViewById(R.id.imgLogo)).setImageBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        first.findViewById(R.id.btnSaveLogo).performClick();
        assertTrue(business("bus_Logo").length() > 0);

        ActivityCompanyLogo logo = Robolectric.buildActivity(ActivityCompanyLogo.class).setup().get();
        assertNotNull(((ImageButton) logo.findViewById(R.id.imgLogo)).getDrawable());
        assertEquals(View.GONE, logo.findViewById(R.id.txtNoLogo).getVisibility());
        // With a logo present btnChoose acts as remove: it clears the image, shows txtNoLogo again
        // and hides itself.
        logo.findViewById(R.id.btnChoose).performClick();
        assertNull(((ImageButton) logo.findViewById(R.id.imgLogo)).getDrawable());
        assertEquals(View.VISIBLE, logo.findViewById(R.id.txtNoLogo).getVisibility());
        assertEquals(View.GONE, logo.findViewById(R.id.btnChoose).getVisibility());
        logo.findViewById(R.id.btnSaveLogo).performClick();
        // Saving with no image stores an empty string, the same as before any save.
        assertEquals("", business("bus_Logo"));
    }

    @Test
    public void aDeniedCameraShowsTheToastAndOpensNoChooser() {
        ActivityCompanyLogo logo = Robolectric.buildActivity(ActivityCompanyLogo.class).setup().get();
        TedPermissionActivity ted = tapLogo(logo);
        // -1 is PackageManager.PERMISSION_DENIED, so the library sees CAMERA refused.
        ted.onRequestPermissionsResult(TedPermissionActivity.REQ_CODE_PERMISSION_REQUEST,
                new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the library's denial dialog; the toast then lists the refused
        // permission in brackets.
        denied.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Permission Denied\n[android.permission.CAMERA]", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPhotoTakenWithTheCameraShows() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityCompanyLogo logo = Robolectric.buildActivity(ActivityCompanyLogo.class).setup().get();
        tapLogo(logo);
        ShadowActivity.IntentForResult chooser = shadowOf(logo).getNextStartedActivityForResult();
        // The camera intent is the first of the chooser's initial intents, and its EXTRA_OUTPUT
        // names the file the photo goes to.
        Intent camera = ((Intent[]) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        assertEquals("pickImageResult.jpeg", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpeg",
                new File(app.getExternalCacheDir(), "pickImageResult.jpeg"));
        // The result carries no data intent, so the screen has to load the image from the output
        // file it chose.
        shadowOf(logo).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        ImageButton imgLogo = logo.findViewById(R.id.imgLogo);
        assertEquals(30, ((BitmapDrawable) imgLogo.getDrawable()).getBitmap().getWidth());
    }
}
