/*
 * Keeps a package-to-solution map in memory, loaded from preferences once when the single instance
 * is built. clearSolutions and addSolution change only memory. saveSolutions writes the whole map
 * back, so changes are lost unless it follows them.
 */
package com.galretix.primebox.vapp;

import com.galretix.primebox.util.pref.PrefHelper;

import java.util.HashMap;

/**
 * The solution (how the engine runs it) configured for each package, kept across starts.
 */
public class VappSolutionManager {
    private static final String KEY_SOLUTIONS = "key_vapp_solutions";
    private static final VappSolutionManager INSTANCE = new VappSolutionManager();

    private final HashMap<String, String> solutions = PrefHelper.getMap(KEY_SOLUTIONS);

    public static VappSolutionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void clearSolutions() {
        solutions.clear();
    }

    public synchronized void addSolution(String packageName, int solution) {
        // Values are kept as strings because the map is stored as String-to-String JSON; e.g. 2 is
        // stored as "2".
        solutions.put(packageName, String.valueOf(solution));
    }

    public synchronized void saveSolutions() {
        PrefHelper.putMap(KEY_SOLUTIONS, solutions);
    }
}
