package picker;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

// SKELETON: compiles only; issue 5 gives it its behaviour.
public class PendingRequest {
    public boolean cropEnabled;
    public CharSequence title;
    public Object sourceUri;
    public Object resultUri;
    public Object callback;

    public PendingRequest(int unused) {
    }

    public void startCrop(Activity activity, Uri uri) {
    }

    public static Uri resolveUri(Context context, Uri uri) {
        return uri;
    }
}
