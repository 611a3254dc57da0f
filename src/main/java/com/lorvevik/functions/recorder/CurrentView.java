package com.lorvevik.functions.recorder;

/**
 * The home screen as RecordManager sees it: it closes when screen recording starts.
 */
public interface CurrentView {
    void hide();
}
