/*
 * Prepares the main screen's floating recommendation icon. It loads the item once into the
 * activity's mainFloatingPosition and stops if RecommendManager disallows showing it. Otherwise it
 * posts DelayedFloatingRunnable to the layout, so addFloatingView runs 500 ms later.
 */
package com.galretix.primebox.ui.activity.main;

import android.widget.FrameLayout;

import com.galretix.primebox.recommend.ui.RecommendManager;

class FloatingIconRunnable implements Runnable {
    final BaseMainActivity activity;
    final FrameLayout layout;

    FloatingIconRunnable(BaseMainActivity activity, FrameLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }
    @Override
    public void run() {
        // Writes the activity field directly, so later runs and addFloatingView reuse the loaded
        // item.
        if (activity.mainFloatingPosition == null) {
            activity.mainFloatingPosition = RecommendManager.loadItem(RecommendManager.POS_MAIN_FLOATING);
        }

        if (!RecommendManager.canShowFloating(activity.mainFloatingPosition)) {
            return;
        }

        // 延迟500ms后添加悬浮icon
        layout.postDelayed(new DelayedFloatingRunnable(this), 500L);
    }
}
