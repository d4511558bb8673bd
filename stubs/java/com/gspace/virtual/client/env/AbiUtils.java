// Stand-in for the app-virtualisation engine's ABI helper: process bitness and an APK's native ABIs.
package com.gspace.virtual.client.env;

import android.os.Build;
import android.os.Process;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class AbiUtils {
    private AbiUtils() {
    }

    /** True when this process runs with a 64-bit ABI. */
    public static boolean is64Bit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Process.is64Bit();
        }
        return false;
    }

    /**
     * True when the APK ships native code for 32-bit ABIs only (lib/armeabi*, lib/x86/, lib/mips/
     * and nothing under lib/arm64-v8a/, lib/x86_64/, lib/mips64/). False for an APK without native
     * code or one that cannot be read.
     */
    public static boolean isOnly32Bit(String apkPath) {
        if (apkPath == null) {
            return false;
        }
        boolean has32 = false;
        try (ZipFile zip = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (!name.startsWith("lib/")) {
                    continue;
                }
                if (name.startsWith("lib/arm64-v8a/") || name.startsWith("lib/x86_64/") || name.startsWith("lib/mips64/")) {
                    return false;
                }
                if (name.startsWith("lib/armeabi") || name.startsWith("lib/x86/") || name.startsWith("lib/mips/")) {
                    has32 = true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return has32;
    }
}
