/*
 * Reads the update log from the app's internal files directory on each call, with no caching.
 */
package com.galretix.primebox.app.update.log;

import com.galretix.primebox.GSpaceApplication;
import com.gspace.framework.util.FileUtils;

import java.io.File;

/**
 * The log of the app's own updates, sent along with crash reports.
 */
public class UpdateLogManager {
    private static final UpdateLogManager INSTANCE = new UpdateLogManager();

    public static UpdateLogManager getInstance() {
        return INSTANCE;
    }

    /** The update log's text, or "" while there is none. */
    public String getUpdateLog() {
        String log = FileUtils.readText(new File(GSpaceApplication.getInstance().getFilesDir(), "update_log"));
        // Any null from readText is turned into "" so callers can append it directly.
        return log == null ? "" : log;
    }
}
