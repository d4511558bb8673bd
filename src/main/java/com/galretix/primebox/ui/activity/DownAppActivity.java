/*
 * A screen that exists to host one prompt dialog. The dialog's dismiss listener finishes the
 * activity, so every way out (cancel, market opened, plugin installed) ends the screen. On the
 * plugin path, the positive button queues a download with TaskDispatcher and registers this
 * activity as a listener. onTaskChanged installs the file when that task completes, and onDestroy
 * removes the listener.
 */
package com.galretix.primebox.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galretix.primebox.R;
import com.galretix.primebox.base.BaseActivity;
import com.galretix.primebox.core.update.ProxyStorage;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.event.bus.CachePaths;
import com.galretix.primebox.event.bus.TaskDispatcher;
import com.galretix.primebox.feature.download.DownloadEvent;
import com.galretix.primebox.feature.download.manager.DownloadManager;
import com.galretix.primebox.ui.TransactProvider;
import com.galretix.primebox.ui.dialog.PromptDialog;
import com.galretix.primebox.util.MarketUtil;

/**
 * The download screen that apps in the space ask for through TransactProvider: with
 * transact_need_plugin the 32-bit plugin, downloaded (task 10001) and installed here; otherwise
 * the package in transact_package, which the device's market gets. Closing it closes the screen.
 */
public class DownAppActivity extends BaseActivity implements DownloadManager.DownloadListener {
    private PromptDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean needPlugin = getIntent().getBooleanExtra(TransactProvider.EXTRA_NEED_PLUGIN, false);
        final String packageName = getIntent().getStringExtra(TransactProvider.EXTRA_PACKAGE);
        dialog = new PromptDialog(this);
        if (needPlugin) {
            dialog.setTexts(R.string.plugin_title, R.string.plugin_message, R.string.cancel, R.string.plugin_download);
        } else {
            dialog.setTexts(R.string.plugin_title, R.string.down_app_message, R.string.cancel, R.string.plugin_download);
            // The package name replaces the title text set just above.
            dialog.setTitle(packageName);
        }
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!needPlugin) {
                    // The dialog closes right after the market is asked to open, whatever
                    // MarketUtil did.
                    MarketUtil.openMarket(DownAppActivity.this, packageName);
                    dialog.dismiss();
                    return;
                }
                // Disabling the button stops a second tap from queuing a second download.
                v.setEnabled(false);
                String url = AppSettings.getDownload32BitUrl();
                // This task id must match the one checked in onTaskChanged.
                DownloadEvent task = TaskDispatcher.getInstance().createTask("10001", url, CachePaths.getDownloadFilePath(url), 0);
                TaskDispatcher.getInstance().addTask(task);
                // The listener is added only once a download starts; onDestroy removes it in
                // either case.
                TaskDispatcher.getInstance().addListener(DownAppActivity.this);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onTaskChanged(DownloadEvent task) {
        // Updates from other tasks, and any state of this task other than done, are ignored.
        if (TextUtils.equals(task.taskId, "10001") && task.getStatus() == DownloadEvent.STATUS_DONE) {
            // Dismissing after the install also finishes the activity through the dismiss
            // listener.
            ProxyStorage.installPlugin(this, task.filePath);
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // TaskDispatcher is reached through getInstance, so without this removal it would keep the
        // destroyed activity as a listener.
        TaskDispatcher.getInstance().removeListener(this);
        // Closes a dialog still on screen so its window does not outlive the activity.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
