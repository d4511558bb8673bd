/*
 * Posts a short toast to the UI thread through TaskRunner with the application context, so callers
 * on background threads, or with no activity at hand, can still show one.
 */
package com.galretix.primebox.util;

import android.widget.Toast;

import com.galretix.primebox.GSpaceApplication;
import com.gspace.framework.util.TaskRunner;

/**
 * Shows a short toast from any thread.
 */
public class ToastUtil {
    public static void show(final String message) {
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GSpaceApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
