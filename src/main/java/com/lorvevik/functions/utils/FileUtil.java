package com.lorvevik.functions.utils;

import android.os.Environment;
import android.text.format.Formatter;

import com.lorvevik.functions.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the recordings live: one folder per recorder in the app's folder on external storage,
 * indexed by record state (0 call, 1 voice, 2 screen, 3 camera).
 */
public final class FileUtil {

    private static final String APP_FOLDER = "Recorder";
    private static final String[] RECORD_FOLDERS = {"Call", "Voice", "Screen", "Video"};
    private static final String[] RECORD_EXTENSIONS = {".m4a", ".m4a", ".mp4", ".mp4"};

    private FileUtil() {}

    public static File getRecordFolder(int recordState) {
        File folder = new File(Environment.getExternalStorageDirectory(),
                APP_FOLDER + File.separator + RECORD_FOLDERS[recordState]);
        folder.mkdirs();
        return folder;
    }

    /**
     * A new file named after the start time, for example 2026-12-17_10-30-00.m4a.
     */
    public static File newRecordFile(int recordState) {
        return new File(getRecordFolder(recordState), getTimeStamp() + RECORD_EXTENSIONS[recordState]);
    }

    /**
     * A new call file named after the other party and the start time. Characters that a file
     * name cannot hold become underscores.
     */
    public static File newCallFile(String party) {
        return new File(getRecordFolder(0),
                party.replaceAll("[\\\\/:*?\"<>|]", "_") + "_" + getTimeStamp() + RECORD_EXTENSIONS[0]);
    }

    private static String getTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
    }

    /**
     * A readable size such as "1.5 MB".
     */
    public static String getFileSize(File file) {
        return Formatter.formatFileSize(App.getContext(), file.length());
    }
}
