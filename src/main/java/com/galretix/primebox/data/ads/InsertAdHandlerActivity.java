/*
 * start passes the provider code, unit id and slot as extras. onCreate applies AdManager2's
 * orientation, closes at once when there is no ad id, and otherwise asks the router named by the
 * provider extra for an INSERT handler, which shows in this activity. The handler's completion
 * runnable ends the activity.
 */
package com.galretix.primebox.data.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.gspace.framework.util.AppContextHolder;

/**
 * A bare activity that hosts one interstitial: it loads the slot's unit through the router the
 * provider code names, shows it, and finishes once it is closed or could not load.
 */
public class InsertAdHandlerActivity extends Activity {
    static final String EXTRA_PROVIDER = "provider";
    static final String EXTRA_AD_ID = "ad_id";
    static final String EXTRA_SLOT = "slot";

    /** Starts the activity from the application context, in a new task. */
    public static void start(String providerCode, String adId, String slot) {
        Context context = AppContextHolder.getContext();
        Intent intent = new Intent(context, InsertAdHandlerActivity.class);
        // The application context has no task of its own, so NEW_TASK is required to start an
        // activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PROVIDER, providerCode);
        intent.putExtra(EXTRA_AD_ID, adId);
        intent.putExtra(EXTRA_SLOT, slot);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = AdManager2.getInstance().getOrientation();
        // UNSPECIFIED means no orientation was reported, so the activity keeps its default one.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(orientation);
        }
        Intent intent = getIntent();
        String adId = intent.getStringExtra(EXTRA_AD_ID);
        // A missing or empty ad id leaves nothing to show, so the activity closes without creating
        // a handler.
        if (TextUtils.isEmpty(adId)) {
            finish();
            return;
        }
        // A null or unknown provider extra falls to the main router, following routerFor.
        AdManager2.getInstance().routerFor(intent.getStringExtra(EXTRA_PROVIDER))
                .getAdHandler(adId, AdConfig2.AdFormat.INSERT, intent.getStringExtra(EXTRA_SLOT))
                .showInActivity(this, new Runnable() {
                    @Override
                    public void run() {
                        // The completion can arrive after the activity is already finishing, for
                        // example when the user has left, so finish is called only once.
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                });
    }
}
