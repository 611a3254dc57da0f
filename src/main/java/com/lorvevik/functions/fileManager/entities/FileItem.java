/*
 * Wraps a file for display in a list. It caches the file's name and a detail line made of the
 * modification time and size, and keeps a selection flag. The cached strings are not refreshed if
 * the file changes later, and deleteFile removes the file and clears every field.
 */
package com.lorvevik.functions.fileManager.entities;

import com.lorvevik.functions.utils.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;

public class FileItem {

    private File mFile;
    private String mName;
    private String mDetail;
    private boolean mIsSelected;

    public FileItem(File file) {
        mName = file.getName();
        // The month abbreviation follows the default locale; the size text after the comma comes
        // from FileUtil.getFileSize.
        mDetail = new SimpleDateFormat("MMM dd yyyy - HH:mm")
                .format(file.lastModified())
                + ",  "
                + FileUtil.getFileSize(file);
        mFile = file;
        mIsSelected = false;
    }

    /**
     * Afterwards getFile, getName and getDetail all return null, so the item cannot be shown or
     * used again.
     */
    public void deleteFile() {
        mFile.delete();
        mFile = null;
        mName = null;
        mDetail = null;
        mIsSelected = false;
    }

    public String getName() {
        return mName;
    }

    public String getDetail() {
        return mDetail;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public File getFile() {
        return mFile;
    }

    public void setName(String name) {
        mName = name;
    }
}
