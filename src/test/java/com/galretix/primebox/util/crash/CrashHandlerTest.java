/*
 * Robolectric tests of CrashHandler: logCrash writes a report to primebox/crash/crash_report on
 * external storage with its fields joined by "===", and checkAndReport posts it to /crashLog,
 * sends the returned result to /uploadReport, renames the file to crash_reported and raises
 * report_crash_count. When no reply is configured for crashLog, the report stays and the count
 * stays at 0.
 */
package com.galretix.primebox.util.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.galretix.primebox.GSpaceApplication;
import com.galretix.primebox.StubBackend;
import com.galretix.primebox.TestGSpaceApplication;
import com.galretix.primebox.util.pref.PrefHelper;
import com.gspace.framework.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Rule
    public StubBackend backend = new StubBackend();

    @Test
    public void crashIsWrittenUploadedCountedAndRenamed() throws Exception {
        // The storage permission is granted before any crash is logged, in both tests.
        shadowOf(GSpaceApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "primebox/crash");
        File report = new File(dir, "crash_report");
        File reported = new File(dir, "crash_reported");

        // The handler TestGSpaceApplication records as registered at startup must be a
        // CrashHandler.
        assertTrue(TestGSpaceApplication.registered instanceof CrashHandler);
        CrashHandler.getInstance().logCrash(new IllegalStateException("boom"), 3, "com.a", "1.0", "64");
        String text = FileUtils.readText(report);
        assertTrue(text, text.startsWith("53===") && text.contains("com.a===1.0===64===") && text.contains("boom"));

        // The crashLog data field is itself a JSON string; its result r1 is expected as the
        // content of the uploadReport request.
        backend.reply("crashLog", "{\"errno\":0,\"data\":\"{\\\"result\\\":\\\"r1\\\"}\"}");
        CrashHandler.checkAndReport();
        // Uploads run off the main thread, so this waits up to 5 s for the uploadReport request
        // before looking at the files.
        for (int i = 0; i < 100 && !backend.requests().contains("/uploadReport"); i++) {
            Thread.sleep(50);
        }
        assertTrue(reported.exists());
        assertFalse(report.exists());
        assertEquals(text, FileUtils.readText(reported));
        assertEquals(1, PrefHelper.getInt("report_crash_count", 0));
        String requests = backend.requests();
        assertTrue(requests, requests.contains("POST /crashLog {") && requests.contains("\"vapp_pkg\":\"com.a\""));
        assertTrue(requests, requests.contains("POST /uploadReport {\"type\":\"crashLog\",\"content\":\"r1\"}"));

        // A rewritten report is checked right after checkAndReport returns, with no wait, so its
        // removal is expected to happen before the call returns.
        FileUtils.writeText(text, report);
        CrashHandler.checkAndReport();
        assertFalse(report.exists());
    }

    @Test
    public void failedUploadKeepsTheReport() throws Exception {
        shadowOf(GSpaceApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File report = new File(Environment.getExternalStorageDirectory(), "primebox/crash/crash_report");
        CrashHandler.getInstance().logCrash(new RuntimeException("x"), 1, "p", "v", "b");
        CrashHandler.checkAndReport();
        for (int i = 0; i < 100 && !backend.requests().contains("/crashLog"); i++) {
            Thread.sleep(50);
        }
        // Seeing the request only means it was sent; the extra 200 ms lets the handler finish with
        // the answer before the kept report is checked.
        Thread.sleep(200);
        assertTrue(report.exists());
        assertEquals(0, PrefHelper.getInt("report_crash_count", 0));
    }
}
