/*
 * Declares everything the main screen needs from the object that owns its views: building and
 * binding them, setting up the app grid, showing account, VIP and permission state, offering the
 * unknown-sources dialog, showing and dismissing the per-app popup, and releasing resources. Only
 * method shapes are fixed here; what the boolean results mean and the order of calls are left to
 * the implementation.
 */
package com.galretix.primebox.ui.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galretix.primebox.account.UserInfo;
import com.galretix.primebox.data.model.AppItemModel;
import com.galretix.primebox.ui.adapter.AppGridAdapter;
import com.galretix.primebox.ui.widget.AppPopupWindow;
import com.galretix.primebox.ui.widget.DragGridView;

/**
 * What the main screen asks of the helper that owns its views (MainActivityViewHelper).
 */
public interface MainCoordinator {
    void initViews(Bundle savedInstanceState);

    void bindViews();

    void captureBottomOnLayout();

    /**
     * The adapter, drag listener and click listener arrive in one call, so the grid is wired with
     * all three together.
     */
    void setupGrid(AppGridAdapter adapter, DragGridView.DragListener dragListener, AdapterView.OnItemClickListener clickListener);

    void setMainContainerVisibility(int visibility);

    boolean startDownloadTasks();

    boolean isInitLoadingVisible();

    void showUserInfo(UserInfo userInfo);

    void showLoggedOut();

    void refreshUserState();

    void updateVipIcon();

    void updatePermissionBanner();

    boolean showUnknownSourcesDialog(Context context);

    void showAppPopup(AppItemModel item, View anchor, int xOff, int yOff, int gridPosition, AppPopupWindow.ActionListener listener);

    void dismissAppPopup();

    void onStart();

    void release();
}
