package intents;

import android.content.Context;
import android.content.Intent;

// SKELETON: compiles only; issue 5 gives it its behaviour.
public final class Logger2 {
    private Logger2() {
    }

    public static Intent createPickIntent(Context context, String title) {
        return null;
    }
}
