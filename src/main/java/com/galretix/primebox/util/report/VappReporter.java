/*
 * Joins the four parts into the vapp report line and uploads it through ReportUploader with no
 * callback.
 */
package com.galretix.primebox.util.report;

/**
 * Reports what happened to an app of the space (installed, updated, removed) to the backend, as a
 * "vapp" report: "EVENT PACKAGE user USER version VERSION".
 */
public class VappReporter {
    public static void report(String event, String packageName, int userId, int versionCode) {
        ReportUploader.getInstance().upload("vapp",
                event + " " + packageName + " user " + userId + " version " + versionCode, null);
    }
}
