// Stand-in for the app-virtualisation engine's package record: one package installed "in the space".
package com.gspace.virtual.server.pm;

public class PackageSetting {
    /** The APK was copied into the space (install from an APK file); the host copy does not matter. */
    public static final int MODE_COPY_APK = 0;
    /** The package runs from the APK of the package installed on the host (a clone). */
    public static final int MODE_HOST_APK = 1;

    public final String packageName;
    /** MODE_COPY_APK or MODE_HOST_APK. */
    public final int installMode;
    /** The APK the space runs the package from. */
    public final String apkPath;
    public final long installTime;

    public PackageSetting(String packageName, int installMode, String apkPath) {
        this.packageName = packageName;
        this.installMode = installMode;
        this.apkPath = apkPath;
        this.installTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "PackageSetting{" + packageName + ", mode=" + installMode + ", apk=" + apkPath + "}";
    }
}
