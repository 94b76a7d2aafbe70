package app.client.ui;

import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.util.ArrayList;

// SKELETON: compiles only; its issue gives it its behaviour.
public class PaymentListFragment extends Fragment {
    public ArrayList paymentList;
    public ArrayList deletedPayments;
    public BigDecimal amountDue;
}
