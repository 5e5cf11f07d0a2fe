package com.norterix.Ebox;

import android.os.FileObserver;
import android.os.Handler;

/**
 * Watches one file for the events of the mask and tells the handler (message 3) once the first
 * one comes, e.g. that the recorder has closed the file it wrote.
 */
public class FileWatcher extends FileObserver {
    private final Handler handler;

    public FileWatcher(String path, int mask, Handler handler) {
        super(path, mask);
        this.handler = handler;
    }

    @Override
    public void onEvent(int event, String path) {
        stopWatching();
        handler.sendEmptyMessage(3);
    }
}
