/*
 * Screen that shows memory usage in a wave gauge and frees memory when the gauge or the clear
 * button is used. It reads the total, free and percent values from Intent extras. Dragging on the
 * list collapses or expands the top panel, shrinking or growing the gauge and its title as it
 * goes. On creation it loads the billing inventory, shows or hides the buy button, and then starts
 * ListApp. Views, the context and the checkout sit in static fields, so the static inventory
 * callbacks and StartInventory always use whatever the most recent onCreate stored there.
 */
package fug.cleanram;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.ResponseCodes;
import org.solovyev.android.checkout.Sku;

public class Settings extends BaseActivity {

    LinearLayout topPanel;
    LinearLayout listPanel;

    RelativeLayout.LayoutParams top_param;
    RelativeLayout.LayoutParams persent_param;
    /**
     * These static view references are overwritten by every onCreate, so they point at the views
     * of the latest instance.
     */
    public static ProgressBar progressBar;

    RelativeLayout pes_par;

    /**
     * x and y hold the current touch point; topYstart is the Y used as the reference for drag
     * deltas.
     */
    float x, y;
    float topYstart, llXstart;
    /**
     * topUP holds the Y of the last handled move event. It is compared with topYstart to pick the
     * collapse or expand branch, and it keeps its value across gestures, starting at 0.
     */
    float topUP;
    /**
     * Set while the list is scrolled away from its first row during an expand drag, so that the
     * reference Y is reset once the list is back at the top.
     */
    boolean scroll_refresh;

    public static WaveLoadingView mWaveLoadingView;
    public static ListView listView;
    public static TextView ramAll;
    public static TextView ramFree;
    public static TextView btn_clear;
    static Context context;

    /**
     * The current title size is tracked here because drags change it step by step, and the gauge
     * is only asked to set a new size.
     */
    int def_size_text = 24;
    static ImageView btn_buy;

    //----------------Purchase-----------------------
    public static boolean BUY = false;
    protected static ActivityCheckout checkout;
    protected static Inventory inventory;
//--------------------------------------------------------------------------------

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        context = this;

        mWaveLoadingView = (WaveLoadingView) findViewById(R.id.waveLoadingView);
        ramAll = (TextView) findViewById(R.id.ramAll);
        ramFree = (TextView) findViewById(R.id.ramFree);
        btn_clear = (TextView) findViewById(R.id.btn_clear);
        btn_clear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                switch (me.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        // Shows the pressed drawable on touch-down. Returning true below consumes
                        // every event on the button, so this listener alone drives it.
                        btn_clear.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.stroke_btn_press));
                    }
                    break;
                    case MotionEvent.ACTION_UP:{
                        // Fills the gauge first, then starts ClearRAM one second later through a
                        // Handler on the UI thread's looper, so the full gauge is visible before
                        // clearing begins.
                        mWaveLoadingView.setProgressValue(100);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                ClearRAM clearRAM = new ClearRAM(context, 1);
                                clearRAM.execute();
                            }
                        }, 1000);
                        btn_clear.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.stroke_btn));
                    }
                    break;
                }
                return true;
            }
        });
        Intent intent = getIntent();

        ramAll.setText(intent.getStringExtra(PrefsName.RAM_ALL));
        ramFree.setText(intent.getStringExtra(PrefsName.RAM_FREE));

        mWaveLoadingView.setShapeType(WaveLoadingView.ShapeType.CIRCLE);
        // The title shows the remaining share while the wave level shows the used share; an extra
        // of 70 gives "30%" and a level of 70, and a missing extra gives "100%".
        mWaveLoadingView.setCenterTitle(100 - intent.getIntExtra(PrefsName.RAM_PERSENT, 0) + "%");
        mWaveLoadingView.setCenterTitleSize(def_size_text);
        mWaveLoadingView.setProgressValue(intent.getIntExtra(PrefsName.RAM_PERSENT, 0));
        mWaveLoadingView.setBorderWidth(3);
        mWaveLoadingView.setAmplitudeRatio(40);

        topPanel = (LinearLayout) findViewById(R.id.topPanel);

        listPanel = (LinearLayout) findViewById(R.id.listPanel);
        pes_par = (RelativeLayout) findViewById(R.id.pes_par);
        top_param = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
        persent_param = (RelativeLayout.LayoutParams) mWaveLoadingView.getLayoutParams();
        listView = (ListView) findViewById(R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent me) {
                // Returned at the end: true when the drag moved the panel, which consumes the
                // event so the list does not scroll, and false to let the ListView handle it.
                boolean flag = false;

                x = me.getX();
                y = me.getY();
                // Limits in dp: at least 105 dp of the top panel stays visible, the gauge ranges
                // from 60 to 110 dp, and the title from 15 to 25.
                int bar_min = 105;
                int persent_min = 60;
                int persent_max = 110;
                int min_text_size = 15;
                int max_text_size = 25;

                switch (me.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        Log.e("onTouch", "Down: " + x + "," + y);
                        topYstart = y;
                        // Remembers the panel's bottom margin at touch-down.
                        llXstart = top_param.bottomMargin;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        Log.e("onTouch", "Up: " + x + "," + y);
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release, topMargin is snapped back into the range from 105 dp minus
                        // the height up to 0, and the gauge and title are clamped to match.
                        if (top_param.topMargin > 0) {
                            top_param.topMargin = 0;
                            topPanel.setLayoutParams(top_param);
                            if (def_size_text > max_text_size){
                                mWaveLoadingView.setCenterTitleSize(max_text_size);
                                def_size_text = max_text_size;
                            }
                            // For example, if the gauge was stretched past 110 dp during a drag,
                            // it is reset to exactly 110 dp square here.
                            if (persent_param.height > dpToPx(persent_max)) {
                                persent_param.height = dpToPx(persent_max);
                                persent_param.width = dpToPx(persent_max);
                                mWaveLoadingView.setLayoutParams(persent_param);
                                mWaveLoadingView.invalidate();
                            }
                        }
                        // Lower bound example: with densityDpi 320 and a panel height of 600 px,
                        // the margin cannot go below 210 − 600 = −390 px.
                        if (top_param.topMargin < (dpToPx(bar_min) - top_param.height)) {
                            top_param.topMargin = dpToPx(bar_min) - top_param.height;
                            topPanel.setLayoutParams(top_param);
                            if (def_size_text < min_text_size){
                                mWaveLoadingView.setCenterTitleSize(min_text_size);
                                def_size_text = min_text_size;
                            }
                            if (persent_param.height < dpToPx(persent_min)) {
                                persent_param.height = dpToPx(persent_min);
                                persent_param.width = dpToPx(persent_min);
                                mWaveLoadingView.setLayoutParams(persent_param);
                                mWaveLoadingView.invalidate();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Picks the direction by comparing the previous move's Y with the Y at
                        // touch-down. If the previous move was above it, the panel is collapsed;
                        // otherwise it is expanded.
                        if (topUP < topYstart) {
                            if ((top_param.topMargin <= 0) & (top_param.topMargin > (dpToPx(bar_min) - top_param.height))) {
                                // topYstart is not updated in this branch, so each move subtracts
                                // the whole distance since touch-down again. For example, with a
                                // down at 500, moves at 490 and then 480 subtract 10 and then 20
                                // px, 30 px in total.
                                top_param.topMargin = top_param.topMargin - (int) (topYstart - y);
                                topPanel.setLayoutParams(top_param);
                                if (persent_param.height > dpToPx(persent_min)) {
                                    // Width and height shrink by the same amount so the gauge
                                    // stays square, and the title size is reduced by that same
                                    // pixel delta.
                                    persent_param.height = (persent_param.height - (int) (topYstart - y));
                                    persent_param.width = (persent_param.width - (int) (topYstart - y));
                                    if (def_size_text > min_text_size) {
                                        mWaveLoadingView.setCenterTitleSize(def_size_text - (int) (topYstart - y));
                                        def_size_text = def_size_text - (int) (topYstart - y);
                                    }
                                    mWaveLoadingView.setLayoutParams(persent_param);
                                    mWaveLoadingView.invalidate();
                                    // The total and free texts are hidden while the panel is
                                    // collapsing.
                                    ramAll.setAlpha(0);
                                    ramFree.setAlpha(0);
                                }
                                Log.e("onTouch", "Move: u " + (int) (topYstart - y) + " BottomTitleSize " + pxToDp((int) mWaveLoadingView.getCenterTitleSize()));
                                topUP = y;
                                flag = true;
                            }
                        } else {
                            // Expanding only happens while the list shows its first row. Otherwise
                            // scroll_refresh is set, and on the first move back at the top the
                            // reference Y and the selection are reset, so the panel starts moving
                            // from that point.
                            if (listView.getFirstVisiblePosition() == 0) {
                                if (scroll_refresh) {
                                    topYstart = y;
                                    listView.setSelection(0);
                                    scroll_refresh = false;
                                }
                                // Here topYstart − y is negative, so the margin grows; it may pass
                                // 0, and ACTION_UP pulls it back.
                                if (top_param.topMargin < 0) {
                                    top_param.topMargin = top_param.topMargin - (int) (topYstart - y);
                                    topPanel.setLayoutParams(top_param);
                                    Log.e("onTouch", "Move: d " + top_param.topMargin);

                                    if (persent_param.height < dpToPx(persent_max)) {
                                            // Uses y − topYstart, the same delta as above with its
                                            // sign flipped, so the gauge grows as the panel opens.
                                            persent_param.height = (persent_param.height + (int) (y - topYstart));
                                            persent_param.width = (persent_param.width + (int) (y - topYstart));
                                        if (def_size_text < max_text_size) {
                                            mWaveLoadingView.setCenterTitleSize(def_size_text + (int)(y-topYstart));
                                            def_size_text = def_size_text + (int)(y-topYstart);
                                        }
                                        mWaveLoadingView.setLayoutParams(persent_param);
                                        mWaveLoadingView.invalidate();
                                        ramAll.setAlpha(1);
                                        ramFree.setAlpha(1);
                                    }
                                }
                                topUP = y;
                                flag = true;
                            }else{
                                scroll_refresh = true;
                            }
                        }
                        break;
                }
                return flag;
            }
        });
        // A click on the gauge does the same as releasing the clear button: fill to 100, then
        // clear after one second.
        mWaveLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWaveLoadingView.setProgressValue(100);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        ClearRAM clearRAM = new ClearRAM(context, 1);
                        clearRAM.execute();
                    }
                }, 1000);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The purchase flow must exist before purchase() runs, because it passes
        // checkout.getPurchaseFlow(). onDestroy tears that flow down again.
        checkout = getCheckout();
        checkout.createPurchaseFlow(new PurchaseListener());
        inventory = checkout.loadInventory();
        // On load, InventoryCheckStart sets the buy button and BUY, and then always starts
        // ListApp.
        inventory.whenLoaded(new InventoryCheckStart());

        btn_buy = (ImageView) findViewById(R.id.btn_buy);
        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap reloads the inventory. InventoryCheck then starts a purchase if the
                // product is not owned yet.
                inventory = checkout.loadInventory();
                inventory.whenLoaded(new InventoryCheck());
            }
        });
    }

    /**
     * Scales by the display density, densityDpi over 160. For example, densityDpi 320 turns 60 dp
     * into 120 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Inverse of dpToPx; with densityDpi 480, 90 px gives 30 dp.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dp = Math.round(px / (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes the screen; repeated key events go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        checkout.destroyPurchaseFlow();

        super.onDestroy();
    }

    /**
     * Waits until the billing connection is ready, then requests the purchase with a null payload
     * through the flow created in onCreate.
     */
    private static void purchase(final Sku sku) {
        checkout.whenReady(new Checkout.ListenerAdapter() {
            @Override
            public void onReady(BillingRequests requests) {
                requests.purchase(sku, null, checkout.getPurchaseFlow());
            }
        });
    }

    private class PurchaseListener extends BaseRequestListener<Purchase> {

        @Override
        public void onSuccess(Purchase purchase) {
            // A successful purchase only shows a toast. The button and BUY change only when an
            // inventory listener runs again.
            onPurchased();
        }

        private void onPurchased() {
            Toast.makeText(context, R.string.msg_thank_you_for_purchase, Toast.LENGTH_SHORT).show();
            Log.e("Purchased", "true");
        }

        @Override
        public void onError(int response, Exception e) {
            // An already-owned error is ignored without logging. Other errors go to the empty base
            // onError and are then logged.
            if (response != ResponseCodes.ITEM_ALREADY_OWNED) {
                super.onError(response, e);
                Log.e("Error: Purchase - ", e.toString());
            }
        }
    }

    /**
     * Static, so it works through the static btn_buy, BUY and checkout fields. For BUY_FULL it
     * hides the button when owned, and otherwise starts the purchase.
     */
    private static class InventoryCheck implements Inventory.Listener {
        @Override
        public void onLoaded(Inventory.Products products) {
            final Inventory.Product inapp = products.get("inapp");
            if (!inapp.supported) {
                // billing is not supported, user can't purchase anything
                return;
            }
            for (Sku sku : inapp.getSkus()) {
                if (sku.id.equals(PrefsName.BUY_FULL)) {
                    if (inapp.isPurchased(sku)) {
                        Log.e("Purchase", sku.title + " - купленно state:" + inapp.getPurchases().get(0).state);
                        btn_buy.setVisibility(View.GONE);
                        BUY = true;
                    } else {
                        Log.e("Purchase", sku.title + " - не купленно");
                        purchase(sku);
                    }
                }
            }
        }
    }

    private class InventoryCheckStart implements Inventory.Listener {
        @Override
        public void onLoaded(Inventory.Products products) {
            final Inventory.Product inapp = products.get("inapp");
            // When billing is unsupported the button is left as laid out and BUY keeps its value,
            // but ListApp still starts below.
            if (inapp.supported) {
                for (Sku sku : inapp.getSkus()) {
                    if (sku.id.equals(PrefsName.BUY_FULL)) {
                        if (inapp.isPurchased(sku)) {
                            Log.e("Purchase", sku.title + " - купленно state:" + inapp.getPurchases().get(0).state);
                            btn_buy.setVisibility(View.GONE);
                            BUY = true;
                        } else {
                            Log.e("Purchase", sku.title + " - не купленно");
                            btn_buy.setVisibility(View.VISIBLE);
                            BUY = false;
                        }
                    }
                }
            }

            ListApp listApp = new ListApp(context);
            listApp.execute();
        }
    }

    /**
     * Gives every listener an empty onError, so subclasses only have to supply onSuccess.
     */
    private abstract class BaseRequestListener<R> implements RequestListener<R> {
        @Override
        public void onError(int response, Exception e) {
        }
    }

    /**
     * Lets other classes recheck ownership. The checkout must already have been set by onCreate.
     */
    public static void StartInventory(){
        inventory = checkout.loadInventory();
        inventory.whenLoaded(new InventoryCheck());
    }
}
