/*
 * Static helper for building argument bundles. The private constructor keeps the class from being
 * instantiated.
 */
package bundles;

import android.os.Bundle;

public final class BundleUtils {
    private BundleUtils() {
    }

    /** A new Bundle holding one String. */
    public static Bundle createBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
