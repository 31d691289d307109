/*
 * Checks the ignore-list store against List/Ignor.dat in the app's files directory. A missing or
 * unreadable file loads as an empty list, a saved list loads back in order, and deleting it
 * removes the file. Also checks the adapter's fast-scroll indicator.
 */
package fug.cleanram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 10 and 11: the saved ignore list's calls and the adapter's Scrollable calls. */
@RunWith(RobolectricTestRunner.class)
public class LoadSaveListIgnorTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void savedListLoadsBackAndDeletes() throws Exception {
        assertTrue(LoadSaveListIgnor.LoadList(app).isEmpty());

        // Order is kept: the second item saved comes back at index 1.
        LoadSaveListIgnor.SaveList(app, new ArrayList<>(Arrays.asList(new ItemIgnore("org.one"), new ItemIgnore("org.two"))));
        List<ItemIgnore> loaded = LoadSaveListIgnor.LoadList(app);
        assertEquals(2, loaded.size());
        assertEquals("org.two", loaded.get(1).getName());

        assertTrue(LoadSaveListIgnor.DeletedList(app));
        assertFalse(new File(app.getFilesDir(), "List/Ignor.dat").exists());
        assertTrue(LoadSaveListIgnor.LoadList(app).isEmpty());
    }

    @Test
    public void unreadableFileLoadsEmpty() throws Exception {
        // The folder must exist before stray bytes can be written where LoadList reads.
        new File(app.getFilesDir(), "List").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "List/Ignor.dat"))) {
            out.write("not a list".getBytes());
        }

        assertTrue(LoadSaveListIgnor.LoadList(app).isEmpty());
    }

    @Test
    public void indicatorIsFirstLetterOfPackageName() {
        AdapterApp adapter = new AdapterApp(app, R.layout.row_main_menu_list,
                new ArrayList<>(Arrays.asList(new Item("Mail", null, "org.mail", false))));

        // The indicator is the first letter of the package name, not of the label. Position 1 is
        // past the only row, so it gives an empty string, and getScrollPosition answers 3 for 3.
        assertEquals("o", adapter.getIndicatorForPosition(0, 0));
        assertEquals("", adapter.getIndicatorForPosition(1, 0));
        assertEquals(3, adapter.getScrollPosition(3, 0));
    }
}
