/*
 * A plain holder for one download task's state; DownloadManager fills it, changes it and copies it
 * field by field for every report.
 */
package com.galretix.primebox.feature.download;

/**
 * One download task as DownloadManager reports it: which task, where the file goes, how far it got
 * and its status.
 */
public class DownloadEvent {

    public static final int STATUS_DOWNLOADING = 1;

    public static final int STATUS_DONE = 3;

    public static final int STATUS_FAILED = -1;

    public String taskId;

    /**
     * The URL the file is fetched from.
     */
    public String downloadKey;

    public String filePath;

    /**
     * Percent done, 0 to 100.
     */
    public float progress;

    /**
     * How the caller wants progress shown; kept with the task for its listeners.
     */
    public int showType;

    /**
     * Holds one of STATUS_DOWNLOADING, STATUS_DONE or STATUS_FAILED; a new object starts at 0,
     * which none of them uses.
     */
    public int status;

    public int getStatus() {
        return status;
    }
}
