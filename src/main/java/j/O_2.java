package j;

import android.view.View;
import android.widget.AdapterView;

// SKELETON: compiles only; its issue gives it its behaviour.
public class O_2 implements AdapterView.OnItemClickListener {
    public final int code;
    public final Object owner;

    public O_2(int code, Object owner) {
        this.code = code;
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
