package com.galretix.primebox.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.gspace.virtual.client.core.VirtualCore;
import com.gspace.virtual.server.pm.PackageSetting;
import com.galretix.primebox.R;
import com.galretix.primebox.data.model.AppItemModel;
import com.galretix.primebox.greendaohelper.DaoManager;
import com.galretix.primebox.launch.LaunchChecker;
import com.galretix.primebox.manager.app.AppRepository;
import com.galretix.primebox.manager.applist.AppListManager;
import com.galretix.primebox.ui.activity.VappLoadingActivity;
import com.galretix.primebox.ui.widget.AppPopupWindow;
import com.galretix.primebox.util.shortcut.ShortcutHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 3-5 in depth: the grid's order, launch permissions, and the long-press menu's shortcut. */
@RunWith(RobolectricTestRunner.class)
public class AppGridTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DaoManager.close();
    }

    @After
    public void tearDown() {
        for (PackageSetting ps : VirtualCore.get().getInstalledApps()) {
            VirtualCore.get().uninstallPackage(ps.packageName);
        }
        DaoManager.close();
    }

    /** A package on the host with a launcher activity, installed in the space. */
    static void install(String pkg, String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = 1;
        pi.requestedPermissions = permissions;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = "App " + pkg;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        VirtualCore.get().installHostPackage(pkg);
    }

    private static List<String> names(List<AppItemModel> apps) {
        List<String> names = new ArrayList<>();
        for (AppItemModel model : apps) {
            names.add(model.pkgName);
        }
        return names;
    }

    private static List<String> list(String... names) {
        List<String> list = new ArrayList<>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    @Test
    public void gridKeepsOrderAndFollowsInstallsAndRemovals() throws Exception {
        install("com.a");
        install("com.b");
        install("com.c");
        install("com.google.android.gms");
        AppListManager manager = AppListManager.getInstance();
        // Install order; the Google framework package stays hidden.
        assertEquals(list("com.a", "com.b", "com.c"), names(manager.getCachedApps()));
        assertEquals("App com.a", manager.getAppAt(0).appName);

        manager.moveItem(2, 0);
        manager.saveOrder();
        DaoManager.close();
        assertEquals(list("com.c", "com.a", "com.b"), names(manager.getCachedApps()));

        final List<List<String>> seen = new ArrayList<>();
        AppListManager.AppListCallback callback = new AppListManager.AppListCallback() {
            @Override
            public void updateAppList(List<AppItemModel> apps) {
                seen.add(names(apps));
            }
        };
        manager.register(callback);
        install("com.d");
        AppRepository.getInstance().addApp("com.d");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list("com.c", "com.a", "com.b", "com.d"), seen.get(seen.size() - 1));

        // Removing from the grid takes the app out of the space too.
        manager.removeApp(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VirtualCore.get().isAppInstalled("com.a"));
        assertEquals(list("com.c", "com.b", "com.d"), seen.get(seen.size() - 1));
        manager.unregister(callback);
        DaoManager.close();
        assertEquals(list("com.c", "com.b", "com.d"), names(manager.getCachedApps()));
        assertNull(AppRepository.getInstance().findApp("com.a"));
    }

    @Test
    public void launchAsksForPermissionsThenStartsTheApp() throws Exception {
        install("com.game", Manifest.permission.CAMERA, Manifest.permission.INTERNET);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppItemModel item = AppRepository.getInstance().getModel("com.game");

        assertFalse(LaunchChecker.checkLaunch(item, activity));
        assertEquals(LaunchChecker.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(list(Manifest.permission.CAMERA),
                list(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // Denied: nothing starts.
        shadowOf(app).clearNextStartedActivities();
        LaunchChecker.onPermissionResult(activity, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Granted: the loading screen starts the app through the engine, then closes.
        assertFalse(LaunchChecker.checkLaunch(item, activity));
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        LaunchChecker.onPermissionResult(activity, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent loading = shadowOf(app).getNextStartedActivity();
        assertEquals(VappLoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertTrue(LaunchChecker.checkLaunch(item, activity));

        VappLoadingActivity screen = Robolectric.buildActivity(VappLoadingActivity.class, loading).setup().get();
        Intent launched = null;
        for (int i = 0; i < 100 && launched == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            launched = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("com.game", launched.getComponent().getPackageName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void longPressMenuMakesShortcut() {
        install("com.a");
        install("com.b");
        AppListManager manager = AppListManager.getInstance();
        manager.getCachedApps();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        final List<String> actions = new ArrayList<>();
        AppPopupWindow popup = new AppPopupWindow(activity);
        popup.setAppInfo(VirtualCore.get().getInstalledAppInfo("com.b"));
        popup.setPlayStoreInfo(VirtualCore.get().getInstalledAppInfo("com.android.vending"));
        popup.setDisplayMode(1);
        popup.setActionListener(new AppPopupWindow.ActionListener() {
            @Override
            public void onCreateShortcut(int pos) {
                actions.add("shortcut " + pos);
                ShortcutHelper.create(activity, 1).createShortcut(manager.getAppAt(pos));
            }

            @Override
            public void onAppUpgradeClick(int pos) {
                actions.add("upgrade " + pos);
            }

            @Override
            public void showRemoveDialog(int pos) {
                actions.add("remove " + pos);
            }
        });
        // Without the Play Store in the space there is no upgrade item.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.popup_upgrade).getVisibility());
        popup.getContentView().findViewById(R.id.popup_shortcut).performClick();
        popup.getContentView().findViewById(R.id.popup_remove).performClick();
        assertEquals(list("shortcut 1", "remove 1"), actions);

        ShortcutManager sm = activity.getSystemService(ShortcutManager.class);
        ShortcutInfo shortcut = sm.getPinnedShortcuts().get(0);
        assertEquals(VirtualCore.shortcutId(0, "com.b"), shortcut.getId());
        Intent target = shortcut.getIntent();
        assertEquals("com.galretix.primebox.util.ShortcutHandleActivity", target.getComponent().getClassName());
        assertTrue(target.getStringExtra("_VA_|_uri_").contains("com.b"));
    }
}
