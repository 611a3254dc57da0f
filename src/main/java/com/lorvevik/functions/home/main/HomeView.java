/*
 * Callbacks a recording fragment uses to ask the home screen to check permissions, open settings
 * or the file manager, and track the active fragment.
 */
package com.lorvevik.functions.home.main;

public interface HomeView {

    void openRecordSettings(int recorderType);

    void videoRecordAttempt();

    void audioRecordAttempt();

    void screenRecordAttempt();

    void callRecordAttempt();

    void setCurrentFragment(RecordFragment fragment);

    void openFileManagerAttempt(int recorderType);
}
