/*
 * Receives the image chosen through ImagePicker and installs it as the logo preview. The image is
 * opened through the host activity's content resolver and decoded. The screen changes only after a
 * successful decode: the logo button gets the image, the no-logo text is hidden and the choose
 * button is reported as not hidden.
 */
package callbacks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.tordetia.Invoicecreator.IntoScrens.ActivityCompanyLogo;
import com.tordetia.Invoicecreator.R;

import java.io.InputStream;

import picker.ImagePicker;

/**
 * The logo screen's image picker callback: host is the ActivityCompanyLogo. A picked image is
 * decoded to a bitmap (the save reads imgLogo's drawable as a BitmapDrawable) and shows in imgLogo
 * as a stored logo does.
 */
public class PermissionCallback extends ImagePicker.Callback {
    public Object host;

    public PermissionCallback(Object host) {
        this.host = host;
    }

    @Override
    public void onPickImage(Uri imageUri) {
        // host must be an ActivityCompanyLogo, or this cast throws.
        ActivityCompanyLogo activity = (ActivityCompanyLogo) host;
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(imageUri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) {
            Log.d("ImagePicker", "not an image: " + imageUri);
            return;
        }
        ImageButton imgLogo = activity.findViewById(R.id.imgLogo);
        imgLogo.setImageBitmap(bitmap);
        // Clears the placeholder background so that only the picked image shows.
        imgLogo.setBackgroundColor(Color.TRANSPARENT);
        activity.findViewById(R.id.txtNoLogo).setVisibility(View.GONE);
        activity.setChooseButtonHidden(false);
    }
}
