package app.invoice3;

import androidx.fragment.app.Fragment;

// SKELETON: compiles only; its issue gives it its behaviour.
public class PreviewFragment extends Fragment {
    public String companyName;
    public String clientEmail;

    public void onPageLoaded(boolean loaded) {
    }
}
