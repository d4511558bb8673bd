/*
 * A settings screen whose two-button radio group shows the stored theme choice and saves any
 * change to it.
 */
package com.galretix.primebox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.galretix.primebox.GSpaceApplication;
import com.galretix.primebox.R;
import com.galretix.primebox.base.BaseActivity;
import com.galretix.primebox.util.PermissionUtils;

/**
 * Light or dark theme for the app: the choice is what PermissionUtils.isDarkTheme reads.
 */
public class DarkModeActivity extends BaseActivity {

    public static Intent createIntent() {
        return new Intent(GSpaceApplication.getAppContext(), DarkModeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dark_mode);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RadioGroup group = findViewById(R.id.rg_theme);
        // The current choice is checked before the listener is attached, so setting it up does not
        // write it back.
        group.check(PermissionUtils.getInstance().isDarkTheme() ? R.id.rb_dark : R.id.rb_light);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any id other than rb_dark saves light. The choice is only stored here; this
                // screen does not recreate itself to apply it.
                PermissionUtils.getInstance().setDarkTheme(checkedId == R.id.rb_dark);
            }
        });
    }
}
