package fug.cleanram;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Products;

import java.util.Collections;

/**
 * Gives the screen its Checkout for the in-app product PrefsName.BUY_FULL, started with the
 * activity and stopped with it. Purchase-flow results come back through onActivityResult.
 */
public class BaseActivity extends Activity {

    /**
     * Placeholder, not a key: the store's public key is the owner's and is not in the sources. The
     * library refuses an empty key; purchases signed for the real key fail verification with this.
     */
    static final String PUBLIC_KEY_PLACEHOLDER = "NOT_A_KEY";

    private ActivityCheckout activityCheckout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Billing billing = new Billing(getApplicationContext(), new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                return PUBLIC_KEY_PLACEHOLDER;
            }
        });
        activityCheckout = Checkout.forActivity(this, billing,
                Products.create().add("inapp", Collections.singletonList(PrefsName.BUY_FULL)));
        activityCheckout.start();
    }

    public ActivityCheckout getCheckout() {
        return activityCheckout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityCheckout.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        activityCheckout.stop();
        super.onDestroy();
    }
}
