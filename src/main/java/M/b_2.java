package M;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

// SKELETON: compiles only; its issue gives it its behaviour.
public class b_2 implements OnCompleteListener<ReviewInfo> {
    public final int mode;
    public final Object owner;

    public b_2(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
    }
}
