/*
 * Keeps a preference string set of hidden packages, falling back to a built-in pair until the
 * first remove writes both the set and a written flag. Both public methods hold the singleton's
 * lock.
 */
package com.galretix.primebox.manager.app;

import com.galretix.primebox.util.pref.PrefHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Packages in the space that the grid does not show. At first these are the Google framework
 * packages, which only serve the other apps; an entry is dropped when its package leaves the
 * space.
 */
public class AppBlocklist {
    private static final String FILE = "app_blocklist";
    private static final String KEY = "packages";
    private static final String KEY_WRITTEN = "written";
    private static final AppBlocklist INSTANCE = new AppBlocklist();

    public static AppBlocklist getInstance() {
        return INSTANCE;
    }

    private Set<String> read() {
        // Until written is true the stored set is ignored. For example, removing
        // "com.google.android.gms" first stores just the other default and sets the flag.
        if (!PrefHelper.get(KEY_WRITTEN, false, FILE)) {
            return new HashSet<>(Arrays.asList("com.google.android.gms", "com.google.android.gsf"));
        }
        return PrefHelper.getSet(FILE, KEY);
    }

    public synchronized boolean contains(String packageName) {
        return read().contains(packageName);
    }

    public synchronized void remove(String packageName) {
        Set<String> set = read();
        set.remove(packageName);
        PrefHelper.putSet(FILE, KEY, set);
        PrefHelper.put(KEY_WRITTEN, true, FILE);
    }
}
