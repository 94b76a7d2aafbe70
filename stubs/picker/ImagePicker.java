// Stand-in for the ImagePicker library (com.linchaolong.android:imagepicker and its bundled cropper), which no registry serves; see README.md.
package picker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

import intents.CropImage;

/**
 * The library's ImagePicker: opens the image chooser for a callback and hands the picked image to
 * it. The crop screen is not stood in: its caller switches cropping off before a pick can start.
 */
public class ImagePicker {
    public boolean cropEnabled;
    public CharSequence title;
    public Object sourceUri;
    public Object resultUri;
    public Object callback;

    /** What the picker tells its caller. */
    public abstract static class Callback {
        public abstract void onPickImage(Uri imageUri);
    }

    public ImagePicker(int unused) {
    }

    /** Asks for the camera first (result 2011) when it is not granted, else opens the chooser (result 200). */
    public void startChooser(Activity activity, Object callback) {
        this.callback = callback;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != 0) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 2011);
        } else {
            activity.startActivityForResult(CropImage.createPickIntent(activity, title == null ? null : title.toString()), 200);
        }
    }

    /** Hands the picked image to the callback; cropping (result 203) is not stood in. */
    public void startCrop(Activity activity, Uri uri) {
        ((Callback) callback).onPickImage(resolveUri(activity, uri));
    }

    /** A content:// image with a file path behind it becomes a file:// uri; anything else is returned as is. */
    public static Uri resolveUri(Context context, Uri uri) {
        if (uri != null && "content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
                int column = cursor == null ? -1 : cursor.getColumnIndex("_data");
                if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null) {
                    return Uri.fromFile(new File(cursor.getString(column)));
                }
            } catch (RuntimeException e) {
                // no path behind this uri
            }
        }
        return uri;
    }
}
