package app.client.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tordetia.Invoicecreator.R;

import app.invoice.ui2.EstimateContainerFragment;
import app.invoice.ui2.InvoiceContainerFragment;

public class TmpHost extends AppCompatActivity {
    public static boolean estimates;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(12345);
        setContentView(frame);
        getSupportFragmentManager().beginTransaction()
                .add(12345, estimates ? new InvoiceContainerFragment() : new EstimateContainerFragment()).commitNow();
    }
}
