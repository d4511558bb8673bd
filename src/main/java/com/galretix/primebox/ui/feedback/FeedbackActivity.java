/*
 * Collects a comment and a contact and hands them to a mail app as a prefilled e-mail. The contact
 * field starts from AppSettings and is saved back on every send with a non-empty comment. Send
 * stays disabled until the editor posts message 12 to the handler; send then checks the comment
 * again, builds a mailto intent with version in the subject and comment, contact, device, SDK,
 * version and channel in the body, and finishes only when a mail app takes it. The Telegram link
 * creates its helper on first use.
 */
package com.galretix.primebox.ui.feedback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galretix.primebox.GSpaceApplication;
import com.galretix.primebox.R;
import com.galretix.primebox.base.AppConstants;
import com.galretix.primebox.base.BaseActivity;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.ui.CommentEditorLayout;
import com.galretix.primebox.ui.TelegramContactHelper;
import com.galretix.primebox.util.ToastUtil;

/**
 * Feedback: the comment (CommentEditorLayout), the user's contact (remembered in AppSettings) and
 * sending both by e-mail to the feedback address that AppSettings.isFeedbackEmail picks. Telegram
 * is the other way to reach support.
 */
public class FeedbackActivity extends BaseActivity {
    /**
     * Used when AppSettings.isFeedbackEmail is true; the other constant otherwise.
     */
    public static final String NEW_FEEDBACK_EMAIL = "feedback@vendor.example";
    public static final String OLD_FEEDBACK_EMAIL = "support@vendor.example";

    private CommentEditorLayout editorLayout;
    private EditText contactView;
    private View sendButton;
    private TelegramContactHelper telegramHelper;

    public static Intent createIntent() {
        return new Intent(GSpaceApplication.getAppContext(), FeedbackActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        editorLayout = findViewById(R.id.comment_editor_layout);
        contactView = findViewById(R.id.et_contact);
        sendButton = findViewById(R.id.btn_send);
        contactView.setText(AppSettings.getFeedbackContact());
        // Disabled until the editor reports text.
        sendButton.setEnabled(false);
        // The editor sends message 12 once there is text.
        editorLayout.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 12) {
                    sendButton.setEnabled(true);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_telegram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created on the first tap and reused afterwards.
                if (telegramHelper == null) {
                    telegramHelper = new TelegramContactHelper();
                }
                telegramHelper.contactViaTelegram(FeedbackActivity.this, TelegramContactHelper.FROM_FEEDBACK);
            }
        });
    }

    private void send() {
        // A comment of only spaces counts as empty.
        String comment = editorLayout.getComment().trim();
        if (TextUtils.isEmpty(comment)) {
            ToastUtil.show(getString(R.string.feedback_empty));
            return;
        }
        String contact = contactView.getText().toString().trim();
        // Saved before the mail app starts, so it is kept even if none is found.
        AppSettings.setFeedbackContact(contact);
        String address = AppSettings.isFeedbackEmail() ? NEW_FEEDBACK_EMAIL : OLD_FEEDBACK_EMAIL;
        // ACTION_SENDTO with a mailto URI limits the choice to e-mail apps; the address is also
        // put in EXTRA_EMAIL so it is present whichever one the app reads.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject, AppConstants.VERSION_NAME));
        // Arguments must match the body format's order: comment, contact, brand and model, SDK
        // level as a number such as 33, version, channel.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_body, comment, contact,
                Build.BRAND + " " + Build.MODEL, Build.VERSION.SDK_INT, AppConstants.VERSION_NAME,
                AppConstants.CHANNEL));
        try {
            startActivity(intent);
            // Finishes only after a successful hand-off; on failure the screen stays with the text
            // intact.
            finish();
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles mailto.
            ToastUtil.show(getString(R.string.feedback_no_email_app));
        }
    }
}
