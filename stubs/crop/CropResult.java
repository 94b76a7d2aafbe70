// Stand-in for the ImagePicker library (com.linchaolong.android:imagepicker and its bundled cropper), which no registry serves; see README.md.
package crop;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The library's crop result, put into a result intent under "CROP_IMAGE_EXTRA_RESULT": the
 * cropped image, or the error that stopped it.
 */
public class CropResult implements Parcelable {
    /**
     * Only uri and error are kept; the library's result also carries crop points, rect, rotation
     * and sample size.
     */
    public Exception error;
    public Uri uri;

    public static final Creator<CropResult> CREATOR = new Creator<CropResult>() {
        @Override
        public CropResult createFromParcel(Parcel in) {
            CropResult result = new CropResult();
            result.uri = in.readParcelable(Uri.class.getClassLoader());
            result.error = (Exception) in.readSerializable();
            return result;
        }

        @Override
        public CropResult[] newArray(int size) {
            return new CropResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeSerializable(error);
    }
}
