/*
 * Finds the apps that accept an image send, ranks them for the share dialog, writes a bundled
 * share picture to disk and launches the chosen app with that picture and promo text. A lazily
 * built singleton resolves the installed targets once, in its constructor, and getShareChannels
 * ranks them against a fixed preference list. shareImage makes sure the picture file exists before
 * sendToChannel fires the intent. isShareDialogDue and the nested config handler both work through
 * AppSettings: the handler stores the server thresholds that the due check reads.
 */
package com.galretix.primebox.share;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.gspace.framework.util.FileUtils;
import com.gspace.framework.util.PackageUtils;
import com.gspace.framework.util.TaskRunner;
import com.gspace.framework.util.log.Logger;
import com.galretix.primebox.GSpaceApplication;
import com.galretix.primebox.R;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.config.ConfigHandler;
import com.galretix.primebox.util.StoragePaths;
import com.galretix.primebox.util.StorageUtils;
import com.galretix.primebox.util.analytics.Analytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ShareManager {
    private static final String TAG = "ShareManager";
    /**
     * Each save writes to this fixed name, so a new save overwrites the previous picture.
     */
    private static final String SHARE_IMAGE_NAME = "gspace.jpg";
    /** google商店的地址 */
    private static final String PLAY_STORE_URL =
            "https://play.google.com/store/apps/details?id=com.galretix.primebox&referrer=utm_source%3DSHARE";
    /**
     * getUriForFile only succeeds when this authority matches a FileProvider declared in the
     * manifest whose paths cover the image directory.
     */
    private static final String SHARE_IMAGE_AUTHORITY = "com.galretix.primebox.fileprovider.share.img";
    /**
     * volatile so the double-checked lock in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile ShareManager instance;
    /**
     * This list is reused by getShareChannels: it is cleared, refilled and returned directly on
     * each call.
     */
    private List<ShareChannel> sortedChannels = new ArrayList<>();
    /**
     * Filled once by the constructor and never refreshed, so apps installed later don't appear.
     */
    private List<ShareChannel> resolvedChannels = new ArrayList<>();

    private ShareManager() {
        queryShareChannels();
    }

    /**
     * Each activity that answers an image send becomes its own channel, keeping sortOrder at 100,
     * so one app can yield several channels.
     */
    private void queryShareChannels() {
        PackageManager pm = GSpaceApplication.getInstance().getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
        shareIntent.setType("image/*");
        List<ResolveInfo> shareActivities = pm.queryIntentActivities(shareIntent, 0);
        for (int i = 0; i < shareActivities.size(); i++) {
            ShareChannel channel = new ShareChannel();
            ResolveInfo info = shareActivities.get(i);
            channel.label = info.loadLabel(pm).toString();
            channel.icon = info.loadIcon(pm);
            channel.packageName = info.activityInfo.packageName;
            channel.activityName = info.activityInfo.name;
            resolvedChannels.add(channel);
        }
    }

    /**
     * Prefers an image folder under the storage root and falls back to the app's files dir when
     * the root reports no free bytes. A plain file sitting on the path is deleted first so
     * ensureDir can create the directory. The choice is made again on every call, so saves and
     * shares can land in different places as free space changes.
     */
    private static String getImageDir() {
        String path;
        if (StorageUtils.getAvailableBytes(StoragePaths.rootDir) > 0) {
            path = StoragePaths.rootDir + "/image";
        } else {
            path = new File(GSpaceApplication.getInstance().getFilesDir(), "image").getAbsolutePath();
        }
        File file = new File(path);
        if (file.isFile()) {
            FileUtils.delete(file);
        }
        FileUtils.ensureDir(path);
        return path;
    }

    /**
     * True only when prompts aren't disabled, the dialog hasn't been shown, the open count has
     * reached the configured threshold and the configured number of days has passed since the last
     * open time. Example: a threshold of 3 and 7 days, with 4 opens and the last time 8 days ago,
     * returns true; 2 opens stops at the count check.
     */
    public static boolean isShareDialogDue() {
        if (AppSettings.isSharePromptDisabled()) {
            return false;
        }
        if (AppSettings.isShareDialogShow()) {
            return false;
        }

        int openCount = AppSettings.getEnterAppCountShare();
        int shareOpenAppNum = AppSettings.getShareOpenAppNum();
        if (openCount < shareOpenAppNum) {
            return false;
        }

        long lastOpenTime = AppSettings.getShareOpenLastTime();
        int shareOpenIntervalTime = AppSettings.getShareOpenIntervalTime();
        // An interval of 0 days makes any non-negative gap pass.
        long intervalMillis = TimeUnit.DAYS.toMillis(shareOpenIntervalTime);
        long currentTime = System.currentTimeMillis();
        long differTime = currentTime - lastOpenTime;
        return differTime >= intervalMillis;
    }

    /**
     * Only the first caller takes the lock and builds the instance; every later call returns the
     * stored one without locking.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * The first time, it saves the picture and sets the saved flag only on success, so a failed
     * save is retried on the next call. Once the flag is set, it rewrites the file only if the
     * file is missing. It runs on the caller's thread.
     */
    private void ensureShareImage() {
        if (!AppSettings.isShareImageSaved()) {
            boolean success = saveResourceImage(
                    R.drawable.share_pic,
                    SHARE_IMAGE_NAME,
                    Bitmap.CompressFormat.JPEG
            );
            if (success) {
                AppSettings.markShareImageSaved();
            }
        } else {
            // The flag can be set while the file is gone, or getImageDir may now point to the
            // other location, so the file is checked again. The result is ignored because
            // shareImage checks the file itself.
            File file = new File(getImageDir(), SHARE_IMAGE_NAME);
            if (file.exists()) {
                return;
            }
            saveResourceImage(
                    R.drawable.share_pic,
                    SHARE_IMAGE_NAME,
                    Bitmap.CompressFormat.JPEG
            );
        }
    }

    /**
     * Ranks the resolved channels: those matching a preference entry take its sortOrder and come
     * first, the rest are appended, and a stable sort by sortOrder keeps ties in insertion order.
     * Example: a channel matched with order 1 and two unmatched ones at 100 sort as 1, 100, 100,
     * with the two unmatched kept in query order.
     */
    public List<ShareChannel> getShareChannels() {
        List<ShareChannel> defaultShareChannels = getDefaultChannels();
        // Only the list is copied; the channel objects are shared with resolvedChannels, so the
        // sortOrder written below stays on them across calls.
        List<ShareChannel> queriedShareChannels = new ArrayList<>(resolvedChannels);
        sortedChannels.clear();
        // Installed channels that match a known one take its sort order; the rest keep the default
        for (int channelIndex = 0; channelIndex < defaultShareChannels.size(); channelIndex++) {
            for (int i = 0; i < queriedShareChannels.size(); i++) {
                if (defaultShareChannels.get(channelIndex).packageName.equals(
                        queriedShareChannels.get(i).packageName
                )) {
                    // A preference entry without an activity ranks only the first resolved
                    // activity of that package, because of the break. One with an activity keeps
                    // scanning and ranks only the exact match.
                    if (TextUtils.isEmpty(defaultShareChannels.get(channelIndex).activityName)) {
                        ShareChannel channel = queriedShareChannels.get(i);
                        channel.sortOrder = defaultShareChannels.get(channelIndex).sortOrder;
                        sortedChannels.add(channel);
                        break;
                    } else {
                        if (defaultShareChannels.get(channelIndex).activityName.equals(
                                queriedShareChannels.get(i).activityName
                        )) {
                            ShareChannel channel = queriedShareChannels.get(i);
                            channel.sortOrder = defaultShareChannels.get(channelIndex).sortOrder;
                            sortedChannels.add(channel);
                        }
                    }
                }
            }
        }
        // ShareChannel does not override equals, so this removes by identity exactly the objects
        // already ranked above.
        queriedShareChannels.removeAll(sortedChannels);
        sortedChannels.addAll(queriedShareChannels);

        Collections.sort(sortedChannels, new Comparator<ShareChannel>() {
            @Override public int compare(ShareChannel o1, ShareChannel o2) {
                return Integer.compare(o1.sortOrder, o2.sortOrder);
            }
        });
        // The caller receives the field itself, not a copy.
        return sortedChannels;
    }

    /**
     * If the file is still missing after ensureShareImage, it saves again on a background task and
     * sends on the UI thread only when that save succeeds. Otherwise nothing is sent.
     */
    public void shareImage(final ShareChannel channel) {
        ensureShareImage();

        final File file = new File(getImageDir(), SHARE_IMAGE_NAME);
        if (file.exists()) {
            sendToChannel(channel, file);
        } else {
            TaskRunner.execute(new Runnable() {
                @Override public void run() {
                    boolean success = saveResourceImage(R.drawable.share_pic, SHARE_IMAGE_NAME,
                            Bitmap.CompressFormat.JPEG);
                    if (success) {
                        TaskRunner.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                sendToChannel(channel, file);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Returns without doing anything if the package is not installed, for example when it was
     * removed after the channel list was resolved.
     */
    public void sendToChannel(ShareChannel channel, File imgFile) {
        if (!PackageUtils.isInstalled(channel.packageName)) {
            return;
        }
        String shareText = GSpaceApplication.getInstance().getResources().getString(
                R.string.share_text_content);
        // google商店的地址
        shareText += PLAY_STORE_URL;
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(
                        GSpaceApplication.getAppContext(),
                        SHARE_IMAGE_AUTHORITY,
                        imgFile
                );
            } else {
                uri = Uri.fromFile(imgFile);
            }
            sendIntent.setType("image/*");

            // The component names the exact activity, so the system chooser is skipped and the
            // intent goes straight to the chosen target.
            sendIntent.setComponent(new ComponentName(channel.packageName, channel.activityName));
            sendIntent.setClassName(channel.packageName, channel.activityName);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.putExtra("Kdescription", shareText);
            sendIntent.putExtra("sms_body", shareText);
            // The intent is started from the application context, so the new-task flag is needed
            // to launch an activity outside an activity.
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String channelId = "share_channel_" + channel.packageName;
            Analytics.getInstance().track("SHARE", channelId, false);
            GSpaceApplication.getInstance().startActivity(sendIntent);
            // This is reached only if startActivity returned without throwing, so a failed launch
            // leaves the shared flag unset.
            AppSettings.setShared(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new preference list on each call. A package can appear several times with
     * different activities and orders, two entries share order 8, and lower orders are shown
     * first.
     */
    public List<ShareChannel> getDefaultChannels() {
        List<ShareChannel> shareChannels = new ArrayList<>();
        shareChannels.add(new ShareChannel("com.whatsapp", 1));
        shareChannels.add(new ShareChannel("com.facebook.katana", 2,
                "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"));
        shareChannels.add(new ShareChannel("com.facebook.orca", 3));
        shareChannels.add(new ShareChannel("com.instagram.android", 4));
        shareChannels.add(new ShareChannel("com.facebook.lite", 5));
        shareChannels.add(new ShareChannel("com.twitter.android", 6));
        shareChannels.add(new ShareChannel("com.facebook.mlite", 7));
        shareChannels.add(new ShareChannel("jp.naver.line.android", 8,
                "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity"));
        shareChannels.add(new ShareChannel("jp.naver.line.android", 8,
                "jp.naver.line.android.activity.selectchat.SelectChatActivity"));
        shareChannels.add(new ShareChannel("com.facebook.katana", 9,
                "com.facebook.inspiration.shortcut.InspirationCameraExternalShareActivity"));
        shareChannels.add(new ShareChannel("com.facebook.katana", 10,
                "com.facebook.timeline.stagingground.Fb4aProfilePictureShareActivityAlias"));
        shareChannels.add(new ShareChannel("jp.naver.line.android", 11,
                "com.linecorp.linekeep.ui.KeepSaveActivity"));
        shareChannels.add(new ShareChannel("com.snapchat.android", 12));
        shareChannels.add(new ShareChannel("com.kakao.talk", 13));
        shareChannels.add(new ShareChannel("com.imo.android.imoim", 14));
        return shareChannels;
    }

    /**
     * Returns false when the drawable yields no bitmap; otherwise it returns saveBitmap's result.
     */
    public boolean saveResourceImage(int drawableId, String fileName,
            Bitmap.CompressFormat format) {
        Drawable drawable = loadDrawable(drawableId);
        Bitmap bitmap = toBitmap(drawable);
        if (bitmap == null) {
            return false;
        }
        return saveBitmap(bitmap, fileName, format);
    }

    public Drawable loadDrawable(int drawableId) {
        return GSpaceApplication.getInstance().getResources().getDrawable(drawableId);
    }

    /**
     * A non-null drawable is cast straight to BitmapDrawable, so this handles only bitmap
     * resources; null gives null, which makes saveResourceImage return false.
     */
    public Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Writes at quality 100 to getImageDir and overwrites any file with the same name. An
     * IOException is printed and reported as false.
     */
    public boolean saveBitmap(Bitmap bitmap, String fileName, Bitmap.CompressFormat format) {

        File file = new File(getImageDir(), fileName);
        FileOutputStream os;
        try {
            os = new FileOutputStream(file);
            bitmap.compress(format, 100, os);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Gives the config loader a request name and empty params, and copies the server's share
     * thresholds into AppSettings for isShareDialogDue to read.
     */
    public static class GuojiShareConfig implements ConfigHandler {
        public static final String CONFIG_METHOD_NAME = "getGuojiShareConfig";

        @Override public String getName() {
            return CONFIG_METHOD_NAME;
        }

        @Override public JSONObject getParams() {
            return new JSONObject();
        }

        @Override public boolean handleResponse(boolean success, JSONObject response) {
            // optInt returns 0 for a missing key, so a response without errno is treated as a
            // success.
            if (success && response != null && response.optInt("errno") == 0) {
                try {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        // Missing keys are stored as 0, which sets the open threshold and the day
                        // interval to zero, so both of those checks pass.
                        AppSettings.setShareOpenAppNum(data.optInt("pop_threshold"));
                        AppSettings.setShareOpenIntervalTime(data.optInt("open_interval_days"));
                    }
                } catch (Throwable e) {
                    Logger.e(TAG, e);
                }
            }
            // Always returns true, whether the request succeeded, failed or had an error code.
            return true;
        }
    }
}
