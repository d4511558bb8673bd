/*
 * One window with two looks. The constructor gives the engine-update look: not cancelable, with
 * the layout's default views. setUpdateListener switches to the app-update look by revealing the
 * title and buttons and hiding the spinner; setForceUpdate then decides whether cancel exists and
 * whether buttons or download progress show, and setDownloadProgress moves the bar.
 * setUpdateListener reads forceUpdate and shows the buttons, so it should come before
 * setForceUpdate.
 */
package com.galretix.primebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galretix.primebox.R;

/**
 * The update window. With an update listener it is the app's update dialog: the update text,
 * cancel (hidden for a forced update) and update, and the download progress while busy. Without
 * one it is the engine-update window: a running-update message and a spinner, not cancelable.
 */
public class UpdateDialog extends Dialog {
    private final TextView contentView;
    private final TextView progressView;
    private final ProgressBar progressBar;
    private final View buttonsView;
    private final View cancelButton;
    private final View updateButton;
    private boolean forceUpdate = false;
    private boolean busy = false;

    public UpdateDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        contentView = findViewById(R.id.tv_update_content);
        progressView = findViewById(R.id.tv_update_progress);
        progressBar = findViewById(R.id.pb_update);
        buttonsView = findViewById(R.id.ll_update_buttons);
        cancelButton = findViewById(R.id.btn_update_cancel);
        updateButton = findViewById(R.id.btn_update_ok);
        // Starts uncancelable; only setUpdateListener or setForceUpdate with a non-forced update
        // loosens it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title text goes into the content view of the layout.
        contentView.setText(title);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setUpdateListener(View.OnClickListener listener) {
        updateButton.setOnClickListener(listener);
        findViewById(R.id.tv_update_title).setVisibility(View.VISIBLE);
        buttonsView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Uses the forceUpdate value set so far; false if setForceUpdate has not run yet.
        setCancelable(!forceUpdate);
    }

    /**
     * busy is true while the APK downloads: the buttons give way to the progress. A forced update
     * has no cancel button and the back key does not close it.
     */
    public void setForceUpdate(boolean forceUpdate, boolean busy) {
        this.forceUpdate = forceUpdate;
        this.busy = busy;
        cancelButton.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
        // While busy, exactly one of buttons and progress is shown.
        buttonsView.setVisibility(busy ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        progressView.setVisibility(busy ? View.VISIBLE : View.GONE);
        if (busy) {
            // Starting a download resets the bar and text to 0.
            setDownloadProgress(0);
        }
        setCancelable(!forceUpdate);
    }

    public void setDownloadProgress(int progress) {
        // Leaves indeterminate mode so the value shows; 42 fills the bar to 42 of its default
        // maximum of 100 and formats 42 into the progress text.
        progressBar.setIndeterminate(false);
        progressBar.setProgress(progress);
        progressView.setText(getContext().getString(R.string.update_progress, progress));
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isBusy() {
        return busy;
    }
}
