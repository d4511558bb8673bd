/*
 * Runs two download paths against files served by the test backend. TaskDispatcher takes a task
 * built by createTask, reports each state change to its listeners, and writes the bytes to the
 * target path. ApkDownloader keeps a downloading set of URLs in flight and a cache keyed by URL,
 * so a second call for a cached URL makes no new request. Both tests block in await, which idles
 * the main looper while listeners are posted there.
 */
package com.galretix.primebox.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galretix.primebox.StubBackend;
import com.galretix.primebox.event.bus.TaskDispatcher;
import com.galretix.primebox.feature.download.DownloadEvent;
import com.galretix.primebox.feature.download.manager.DownloadCache;
import com.galretix.primebox.feature.download.manager.DownloadManager;
import com.galretix.primebox.recommend.ui.ApkDownloader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public StubBackend backend = new StubBackend();

    /** Idles the main looper until the condition holds, for up to ten seconds. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // The deadline is checked before each idle, so a condition that never holds fails with
            // "timed out" instead of hanging the run.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void taskDispatcherDownloadsAndReportsProgress() throws Exception {
        byte[] data = new byte[300_000];
        // A single nonzero byte deep in the file means a copy with misplaced or missing chunks
        // fails the byte comparison; an all-zero file would not show this.
        data[12345] = 7;
        backend.file("plugin.apk", data);
        final List<DownloadEvent> events = new ArrayList<>();
        TaskDispatcher.getInstance().addListener(new DownloadManager.DownloadListener() {
            @Override
            public void onTaskChanged(DownloadEvent task) {
                events.add(task);
            }
        });
        File target = new File(Files.createTempDirectory("dl").toFile(), "plugin.apk");
        DownloadEvent task = TaskDispatcher.getInstance().createTask("10001", backend.url("plugin.apk"), target.getPath(), 0);
        TaskDispatcher.getInstance().addTask(task);

        // Waits until the latest event has status 3, the state the assertions below expect to
        // carry 100 percent progress.
        await(() -> !events.isEmpty() && events.get(events.size() - 1).getStatus() == 3);
        DownloadEvent last = events.get(events.size() - 1);
        assertEquals("10001", last.taskId);
        assertEquals(target.getPath(), last.filePath);
        assertEquals(100, (int) last.progress);
        // At least one event with status 1 and progress strictly between 0 and 100 must have been
        // sent along the way.
        assertTrue(events.stream().anyMatch(e -> e.getStatus() == 1 && e.progress > 0 && e.progress < 100));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void apkDownloaderFetchesOnceAndDropsFailures() throws Exception {
        backend.file("icon.png", new byte[]{1, 2, 3});
        final String url = backend.url("icon.png");
        ApkDownloader.download(url);
        // Waits for both conditions, so the URL is cached and already out of the in-flight set
        // before the repeat call.
        await(() -> ApkDownloader.isDownloaded(url) && !ApkDownloader.downloading.contains(url));
        ApkDownloader.download(url);
        Thread.sleep(300);
        // Counts request-log matches by splitting with limit -1, which keeps trailing empty
        // pieces. One request gives two pieces, and 2 - 1 = 1.
        assertEquals(1, backend.requests().split("GET /icon.png", -1).length - 1);
        // The cached bytes sit at the path DownloadCache derives from the URL.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(DownloadCache.getFilePath(url)).toPath()));

        // A failed download frees the URL for a retry and leaves no file.
        final String missing = backend.url("missing.png");
        ApkDownloader.download(missing);
        // A 404 still removes the URL from the in-flight set, and nothing is marked as downloaded.
        await(() -> !ApkDownloader.downloading.contains(missing));
        assertFalse(ApkDownloader.isDownloaded(missing));
    }
}
