/*
 * A file-manager entry for call recordings. It adds a day.month.year date string and a head flag,
 * which callers set, to the base file item.
 */
package com.lorvevik.functions.fileManager.entities;

import java.io.File;
import java.text.SimpleDateFormat;

public class CallFileItem extends FileItem {

    private String mDate;
    private boolean mIsHead;

    public CallFileItem(File file) {
        super(file);
        // The date comes from the file's last-modified time; a missing file reports 0, which
        // formats as the epoch date in the local time zone.
        mDate = new SimpleDateFormat("dd.MM.yyyy").format(file.lastModified());
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public void setHead(boolean isHead) {
        this.mIsHead = isHead;
    }

    public boolean isHead() {
        return mIsHead;
    }
}
