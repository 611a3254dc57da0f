/*
 * Robolectric tests of the recordings list. Files of chosen sizes and modification times are
 * written straight into a recorder's folder from FileUtil. The list is opened as a user would,
 * from that recorder's tile on MainActivity. Each row's views are then read back through the list
 * adapter to check order, size text, per-day head lines and the empty view.
 */
package com.lorvevik.functions;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvevik.functions.fileManager.FileHostActivity;
import com.lorvevik.functions.home.main.MainActivity;
import com.lorvevik.functions.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileHostTest {

    /**
     * 86,400,000 milliseconds, kept as a long by the 1000L so sums with currentTimeMillis stay
     * long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static void recording(int recorder, String name, int bytes, long modified) throws IOException {
        File file = new File(FileUtil.getRecordFolder(recorder), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        // The time is set after the stream is closed, because writing afterwards would move the
        // modified time back to now.
        file.setLastModified(modified);
    }

    /**
     * Opens the list through the tile's files entry, as the user does.
     */
    private static ListView openFiles(int tile) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(tile).findViewById(R.id.recordFilesText).performClick();
        // The tile click only starts the file activity. Its intent is taken from the shadow and
        // used to build FileHostActivity, so any extras the tile sets reach the list.
        Intent intent = shadowOf(home).getNextStartedActivity();
        FileHostActivity files = Robolectric.buildActivity(FileHostActivity.class, intent).setup().get();
        return files.findViewById(R.id.fileList);
    }

    private static String text(ListView list, int position, int id) {
        // getView with no convertView inflates a fresh row for the position. A text hidden in that
        // row reads as null, which is how a missing day head is checked.
        View row = list.getAdapter().getView(position, null, list);
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void voiceRecordingsListNewestFirstWithTheirSizes() throws IOException {
        long now = System.currentTimeMillis();
        // The files are written out of order, so the list has to sort by modified time, newest
        // first.
        recording(1, "old.m4a", 1000, now - 2 * DAY);
        recording(1, "new.m4a", 1500000, now);
        recording(1, "middle.m4a", 2000, now - DAY);
        ListView list = openFiles(R.id.voiceRecordFragment);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("new.m4a", text(list, 0, R.id.fileNameText));
        assertEquals("middle.m4a", text(list, 1, R.id.fileNameText));
        assertEquals("old.m4a", text(list, 2, R.id.fileNameText));
        // 1,500,000 bytes shows as 1.50 MB; only the end of the detail line is checked.
        assertTrue(text(list, 0, R.id.fileDetailText).endsWith("1.50 MB"));
    }

    @Test
    public void callRecordingsStandUnderAHeadPerDay() throws IOException {
        // Noon keeps now minus one minute on the same day, so the first two calls share one head,
        // while the third, two days back, gets its own.
        java.util.Calendar noon = java.util.Calendar.getInstance();
        noon.set(java.util.Calendar.HOUR_OF_DAY, 12);
        long now = noon.getTimeInMillis();
        recording(0, "Alice.m4a", 10, now);
        recording(0, "Bob.m4a", 10, now - 60000);
        recording(0, "Carol.m4a", 10, now - 2 * DAY);
        ListView list = openFiles(R.id.callRecordFragment);
        // Heads are compared with a dd.MM.yyyy date in the default locale.
        String today = new java.text.SimpleDateFormat("dd.MM.yyyy").format(now);
        assertEquals(today, text(list, 0, R.id.fileHeadText));
        assertEquals(null, text(list, 1, R.id.fileHeadText));
        assertEquals(new java.text.SimpleDateFormat("dd.MM.yyyy").format(now - 2 * DAY),
                text(list, 2, R.id.fileHeadText));
    }

    @Test
    public void anEmptyFolderShowsTheEmptyLine() {
        ListView list = openFiles(R.id.screenRecordFragment);
        assertEquals(0, list.getAdapter().getCount());
        // With no files the adapter is empty and the list's empty view is shown.
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }
}
