package com.galretix.primebox.ui.activity.main;

import android.widget.FrameLayout;

import com.galretix.primebox.recommend.ui.RecommendManager;

class FloatingIconRunnable implements Runnable {
    final BaseMainActivity activity;
    final FrameLayout layout;

    FloatingIconRunnable(BaseMainActivity self, FrameLayout frame) {
        activity = self;
        layout = frame;
    }
    @Override
    public void run() {
        if (activity.mainFloatingPosition == null) {
            activity.mainFloatingPosition = RecommendManager.loadItem("pos_main_floating");
        }

        if (!RecommendManager.canShowFloating(activity.mainFloatingPosition)) {
            return;
        }

        // 延迟500ms后添加悬浮icon
        layout.postDelayed(new DelayedFloatingRunnable(this), 500L);
    }
}
