package crop;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

// SKELETON: compiles only; issue 5 gives it its behaviour.
public class CropResult implements Parcelable {
    public Exception error;
    public Uri uri;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
