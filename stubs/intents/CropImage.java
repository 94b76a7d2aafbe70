// Stand-in for the ImagePicker library (com.linchaolong.android:imagepicker and its bundled cropper), which no registry serves; see README.md.
package intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The library's CropImage intents: the chooser between taking a photo and picking an image. The
 * photo goes to pickImageResult.jpeg in the external cache dir, where the caller reads it back.
 */
public final class CropImage {
    private CropImage() {
    }

    public static Intent createPickIntent(Context context, String title) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        Intent chooser = Intent.createChooser(pick, title);
        File dir = context.getExternalCacheDir();
        if (dir != null) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri output = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(dir, "pickImageResult.jpeg"));
            camera.putExtra(MediaStore.EXTRA_OUTPUT, output);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        return chooser;
    }
}
