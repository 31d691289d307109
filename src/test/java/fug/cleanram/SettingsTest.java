/*
 * Drives the RAM screen under Robolectric with four installed packages. It covers list order and
 * exclusions, ticks kept in the saved ignore list, the full-version gate, the purchase start,
 * filtering, the drag that folds the top panel, and Back. Views are read through Settings' static
 * fields.
 */
package fug.cleanram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 3 to 9: the RAM screen, its app list, the ignore list, the full version, filter, drag, back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private Settings settings;

    @Before
    public void setUp() {
        // BUY is static, so a true value left by one test would carry into the next one.
        Settings.BUY = false;
        // com.android.chrome is absent from the rows asserted later, so the list must leave it
        // out. Org.alpha.mail, with its capital letter, checks that sorting ignores case.
        String[] names = {"org.zeta.app", "com.android.chrome", "Org.alpha.mail", "net.beta"};
        for (int i = 0; i < names.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = names[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = names[i];
            // Labels differ from package names, which shows that rows sort and filter by package
            // name.
            info.applicationInfo.nonLocalizedLabel = "Label " + (char) ('A' + i);
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    private void open() throws Exception {
        Intent intent = new Intent(app, Settings.class).putExtra(PrefsName.RAM_PERSENT, 30);
        // The adapter is set some time after setup returns, hence the wait.
        settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
        RunApp.waitFor(() -> Settings.listView.getAdapter() != null);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = Settings.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(((Item) adapter.getItem(i)).getDescription());
        }
        return rows;
    }

    private List<String> ignored() {
        List<String> names = new ArrayList<>();
        // Reads the saved file rather than the screen, so checks see what a tick persisted.
        for (ItemIgnore item : LoadSaveListIgnor.LoadList(app)) {
            names.add(item.getName());
        }
        return names;
    }

    private CheckBox box(int position) {
        // Builds a fresh row view each call, so the checkbox reflects the adapter's state for that
        // row.
        return Settings.listView.getAdapter().getView(position, null, Settings.listView).findViewById(R.id.checkBox);
    }

    @Test
    public void cleanAgainFillsTheLabels() throws Exception {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = 1536L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        open();
        long now = SystemClock.uptimeMillis();

        Settings.btn_clear.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The background id is captured between the two events: the press shows the pressed stroke
        // and the release restores the plain one.
        int pressed = shadowOf(Settings.btn_clear.getBackground()).getCreatedFromResId();
        Settings.btn_clear.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));

        assertEquals(R.drawable.stroke_btn_press, pressed);
        assertEquals(R.drawable.stroke_btn, shadowOf(Settings.btn_clear.getBackground()).getCreatedFromResId());
        // Advancing the looper's clock by a second runs work posted with a delay. With 1536 × 1024
        // × 1024 bytes free, the label is expected to read Free: 1.54 GB.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RunApp.waitFor(() -> Settings.ramFree.getText().toString().startsWith("Free: "));
        assertEquals("Free: 1.54 GB", Settings.ramFree.getText().toString());
        assertTrue(Settings.ramAll.getText().toString().startsWith("Total: "));
    }

    @Test
    public void appListIsSortedAndShowsIgnoredTicked() throws Exception {
        LoadSaveListIgnor.SaveList(app, new ArrayList<>(Arrays.asList(new ItemIgnore("org.zeta.app"))));
        boolean[] iconClosed = {false};
        // An empty stream is served for org.zeta.app's icon, and the flag checks that loading
        // closes it.
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("android.resource://org.zeta.app/0"),
                new ByteArrayInputStream(new byte[0]) {
                    @Override
                    public void close() {
                        iconClosed[0] = true;
                    }
                });

        open();

        // Case is ignored, so net.beta comes before Org.alpha.mail, which comes before
        // org.zeta.app. The saved entry makes position 2 ticked.
        assertEquals(Arrays.asList("net.beta", "Org.alpha.mail", "org.zeta.app"), rows());
        assertEquals(View.GONE, Settings.progressBar.getVisibility());
        assertFalse(box(0).isChecked());
        assertTrue(box(2).isChecked());
        assertTrue(iconClosed[0]);
    }

    @Test
    public void tickingEditsTheIgnoreListOnlyWithTheFullVersion() throws Exception {
        open();
        // Without the full version, a tick is refused and nothing is saved. With it, one click on
        // the same view adds net.beta and a second click removes it.
        box(0).performClick();
        assertFalse(box(0).isChecked());
        assertFalse(ignored().contains("net.beta"));

        Settings.BUY = true;
        CheckBox box = box(0);
        box.performClick();
        assertTrue(ignored().contains("net.beta"));
        box.performClick();
        assertFalse(ignored().contains("net.beta"));
    }

    @Test
    public void buyButtonShowsAndStartsThePurchaseForTheFullVersion() throws Exception {
        RunApp.registerStore();
        open();
        assertEquals(View.VISIBLE, Settings.btn_buy.getVisibility());
        assertFalse(Settings.BUY);
        ShadowActivity shadow = shadowOf(settings);
        assertNull(shadow.getLastIntentSenderRequest());

        Settings.btn_buy.performClick();

        // The click makes Checkout request the store's purchase IntentSender, and sending it
        // starts the purchase activity for BUY_FULL. BUY stays false because no result comes back.
        RunApp.waitFor(() -> shadow.getLastIntentSenderRequest() != null);
        shadow.getLastIntentSenderRequest().send();
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrefsName.BUY_FULL, buy.getStringExtra("ITEM_ID"));
        assertFalse(Settings.BUY);
    }

    @Test
    public void typingFiltersByPackageName() throws Exception {
        open();
        Settings.BUY = true;

        // ALP matches Org.alpha.mail whatever the case. Once cleared, that app sits at position 1
        // of 3 and is still ticked, so ticks follow the item, not the filtered position.
        Settings.listView.setFilterText("ALP");
        RunApp.waitFor(() -> Settings.listView.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Org.alpha.mail"), rows());
        box(0).performClick();

        Settings.listView.clearTextFilter();
        RunApp.waitFor(() -> Settings.listView.getAdapter().getCount() == 3);
        assertTrue(box(1).isChecked());
    }

    @Test
    public void dragCollapsesAndExpandsTheTopPanel() throws Exception {
        open();
        RelativeLayout.LayoutParams top = (RelativeLayout.LayoutParams) settings.findViewById(R.id.topPanel).getLayoutParams();

        // A 30-pixel upward drag folds the panel to margin dpToPx(105) minus its height, leaving
        // its bottom 105 dp visible. It also fades ramAll out and shrinks the gauge below 110 dp.
        drag(500, 490, 470);
        assertTrue(top.topMargin < 0);
        assertEquals(settings.dpToPx(105) - top.height, top.topMargin);
        assertEquals(0f, Settings.ramAll.getAlpha(), 0f);
        int collapsed = Settings.mWaveLoadingView.getLayoutParams().height;
        assertTrue(collapsed < settings.dpToPx(110));

        // A downward drag unfolds it: the margin returns to 0, the labels become opaque and the
        // gauge size changes.
        drag(300, 310, 330);
        assertEquals(0, top.topMargin);
        assertEquals(1f, Settings.ramFree.getAlpha(), 0f);
        assertNotEquals(collapsed, Settings.mWaveLoadingView.getLayoutParams().height);
    }

    private void drag(int... ys) {
        // All events share one timestamp and x = 100, and the finger lifts where the last move
        // ended.
        long now = SystemClock.uptimeMillis();
        Settings.listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            Settings.listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        Settings.listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        open();

        assertTrue(settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(settings.isFinishing());
    }
}
