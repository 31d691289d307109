/*
 * Runs the launcher's quick clean against a faked ActivityManager. It checks which processes,
 * services and tasks are killed, that the app's own package is saved as ignored, how free memory
 * is formatted, and that OK carries the figures to the RAM screen.
 */
package fug.cleanram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

/** Jobs 1 and 2: the quick clean on the launcher screen, then OK to the RAM screen. */
@RunWith(RobolectricTestRunner.class)
public class mActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ShadowActivityManager activityManager;

    @Before
    public void setUp() {
        // ShadowProcess keeps killed pids statically, so kills from an earlier test are cleared.
        ShadowProcess.clearKilledProcesses();
        activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
    }

    /**
     * Sets free memory before the activity starts its clean, then waits for OK to appear.
     */
    private mActivity clean(long availMem) throws Exception {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = availMem;
        activityManager.setMemoryInfo(memoryInfo);
        mActivity activity = Robolectric.buildActivity(mActivity.class).setup().get();
        RunApp.waitFor(() -> mActivity.btn_ok.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void quickCleanKillsAllButIgnoredAndSystemPackages() throws Exception {
        // Each package i gets process pid 101+i, service pid 201+i and task id 301+i, so org.other
        // holds 103, 203 and 303.
        String[] packages = {"fug.cleanram", "com.android.phone", "org.other"};
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < packages.length; i++) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.service = new ComponentName(packages[i], packages[i] + ".Worker");
            service.pid = 201 + i;
            services.add(service);
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(packages[i], packages[i] + ".Main");
            task.id = 301 + i;
            tasks.add(task);
            processes.add(new ActivityManager.RunningAppProcessInfo(packages[i], 101 + i, null));
        }
        activityManager.setServices(services);
        activityManager.setTasks(tasks);
        activityManager.setProcesses(processes);

        clean(1536L * 1024 * 1024);

        // Only org.other's ids are killed; the app itself and com.android.phone are spared.
        for (int pid : new int[]{101, 102, 201, 202, 301, 302}) {
            assertFalse("pid " + pid, ShadowProcess.wasKilled(pid));
        }
        for (int pid : new int[]{103, 203, 303}) {
            assertTrue("pid " + pid, ShadowProcess.wasKilled(pid));
        }
        // The package passed to killBackgroundProcesses is org.other.
        assertEquals("org.other", activityManager.getBackgroundPackage());
        // The clean saves the app's own package as the single ignored entry.
        List<ItemIgnore> ignored = LoadSaveListIgnor.LoadList(app);
        assertEquals(1, ignored.size());
        assertEquals("fug.cleanram", ignored.get(0).getName());
        String[] lines = mActivity.textView.getText().toString().split("\n");
        assertTrue(lines[0].startsWith("Total: "));
        // Free memory is the same before and after, so the cleared amount is 0 KB; the expected
        // line keeps a trailing space.
        assertEquals("Cleared: 0 KB ", lines[1]);
        assertEquals("Free: 1.54 GB", lines[2]);
    }

    @Test
    public void freeMemoryUnderOneMegabyteShowsInKilobytes() throws Exception {
        // 500000 bytes is under a megabyte and is shown as 500 KB, with a percentage of 0.
        clean(500000);

        assertEquals("500 KB", mActivity.RAM_FREE);
        assertEquals(0, mActivity.RAM_PERSENT);
    }

    @Test
    public void okOpensRamScreenWithTheFigures() throws Exception {
        mActivity activity = clean(1536L * 1024 * 1024);

        mActivity.btn_ok.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Building Settings from OK's intent must show the same total, and the free figure without
        // the launcher's Free: prefix.
        Robolectric.buildActivity(Settings.class, intent).setup();
        assertEquals(mActivity.RAM_ALL, Settings.ramAll.getText().toString());
        assertEquals("1.54 GB", Settings.ramFree.getText().toString());
        assertEquals(mActivity.RAM_PERSENT, intent.getIntExtra(PrefsName.RAM_PERSENT, -1));
    }
}
