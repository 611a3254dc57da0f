/*
 * Lists the recording folder for the given recorder type, newest first, in a ListView whose empty
 * view shows when there are no files. Call recordings are wrapped in CallFileItem and grouped by
 * date; the other types use plain FileItem rows without heads.
 */
package com.lorvevik.functions.fileManager;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvevik.functions.App;
import com.lorvevik.functions.R;
import com.lorvevik.functions.fileManager.entities.CallFileItem;
import com.lorvevik.functions.fileManager.entities.FileItem;
import com.lorvevik.functions.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The recordings of the recorder named by recorder_type_extra, newest first. Call recordings
 * stand under a head per day.
 */
public class FileHostActivity extends AppCompatActivity {

    private static final int CALL_RECORDER = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView, so the inflated layout already uses it.
        App.changeLanguage(this);
        setContentView(R.layout.activity_file_host);
        int recorderType = getIntent().getIntExtra("recorder_type_extra", CALL_RECORDER);
        File[] files = FileUtil.getRecordFolder(recorderType).listFiles();
        // listFiles returns null when the folder is missing, is not a directory or cannot be read;
        // the empty array then lets the empty view show.
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // Comparing second to first orders newest first; Long.compare avoids the overflow
                // that subtracting the times could cause.
                return Long.compare(second.lastModified(), first.lastModified());
            }
        });
        List<FileItem> items = new ArrayList<>();
        String lastDate = null;
        for (File file : files) {
            if (recorderType == CALL_RECORDER) {
                CallFileItem item = new CallFileItem(file);
                // A row is a head when its date differs from the row before. Dates A, A, B give
                // heads true, false, true, and since lastDate starts as null, the first row is
                // always a head.
                item.setHead(!item.getDate().equals(lastDate));
                lastDate = item.getDate();
                items.add(item);
            } else {
                items.add(new FileItem(file));
            }
        }
        ListView list = findViewById(R.id.fileList);
        list.setEmptyView(findViewById(R.id.emptyText));
        list.setAdapter(new ArrayAdapter<FileItem>(this, R.layout.file_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as they are, so the head's visibility is set on every
                // call; otherwise a reused head row would keep its head.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.file_item, parent, false);
                FileItem item = getItem(position);
                TextView head = row.findViewById(R.id.fileHeadText);
                boolean isHead = item instanceof CallFileItem && ((CallFileItem) item).isHead();
                head.setVisibility(isHead ? View.VISIBLE : View.GONE);
                if (isHead) {
                    head.setText(((CallFileItem) item).getDate());
                }
                ((TextView) row.findViewById(R.id.fileNameText)).setText(item.getName());
                ((TextView) row.findViewById(R.id.fileDetailText)).setText(item.getDetail());
                return row;
            }
        });
    }
}
