// Stand-in for the app-virtualisation engine's runtime environment: facts about the running process.
package com.gspace.virtual.client.env;

public final class RuntimeEnv {
    private RuntimeEnv() {
    }

    /** True when this process runs with a 64-bit ABI. */
    public static boolean is64Bit() {
        return AbiUtils.is64Bit();
    }
}
