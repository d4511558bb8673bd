/*
 * A single Robolectric test that seeds the package manager and the virtual space with two fake
 * apps and turns on the first-open guide. It then launches the manifest's launcher activity, and
 * also the activity that one starts at once, if any. After letting the main looper run, it walks
 * the screen's views to print their texts, draws the screen and every showing dialog into one
 * bitmap, and writes that bitmap out as a PNG.
 */
package com.galretix.primebox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galretix.primebox.event.AppSettings;
import com.gspace.virtual.client.core.VirtualCore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as its user does, with Robolectric as the phone: the launcher activity from the
 * manifest, the stub backend behind it. Prints the texts on the first screen and saves a picture
 * of it as target/first-screen.png. Not part of the test run: `mvn -B -q test -Dtest=RunApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    /**
     * Started before run and stopped after it, so the app's backend address points at the stub for
     * the whole launch.
     */
    @Rule
    public StubBackend backend = new StubBackend();

    @Test
    public void run() throws Exception {
        // The phone of a returning user: two apps in the space (the engine stand-in keeps its
        // registry in memory only) and the agreement accepted at an earlier start.
        Application app = RuntimeEnvironment.getApplication();
        // Each app is registered with the shadow package manager together with a launcher
        // activity, so lookups of launchable apps find it, and is added to the space by package
        // name. For example, "Chat" becomes com.example.chat with the activity
        // com.example.chat.Main.
        for (String name : new String[]{"Chat", "Maps"}) {
            String pkg = "com.example." + name.toLowerCase();
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = pkg;
            pi.applicationInfo.nonLocalizedLabel = name;
            shadowOf(app.getPackageManager()).installPackage(pi);
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
            VirtualCore.get().installHostPackage(pkg);
        }
        AppSettings.enableFirstOpenShowGuide();

        // The launcher's tap: the activity the manifest marks MAIN/LAUNCHER.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity first = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // When the launcher activity starts another one at once, its intent is queued here and
        // that activity is built as the screen; otherwise the first activity is the screen.
        Intent next = shadowOf(first).getNextStartedActivity();
        Activity screen = next == null ? first : Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // About one second of alternating main-looper idling and real sleeping, so background work
        // can post its results and the main thread can apply them before the capture.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View root = screen.getWindow().getDecorView();
        // setup has laid out the decor view at the configured screen: 360x640 dp at xhdpi, so the
        // bitmap is 720x1280 pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        System.out.println("== " + screen.getClass().getSimpleName());
        printTexts(root);
        root.draw(canvas);
        // Dialogs have their own windows, outside the activity's decor view, so each showing one
        // is printed and painted separately.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            View window = dialog.getWindow().getDecorView();
            System.out.println("== dialog");
            printTexts(window);
            // Everything drawn so far is first dimmed with semi-transparent black, and then the
            // dialog is drawn centred; for example, a 600x400 window on 720x1280 is offset by (60,
            // 440).
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        // The path is resolved against the working directory, and the file is overwritten on each
        // run.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/first-screen.png");
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with its whole subtree, so only what a user could see
        // is printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead; a view with neither text nor hint prints
            // nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
