/*
 * Plain stand-in for com.smaato.sdk.adapters.admob.DestroyActionsList of the Smaato AdMob adapter
 * (not the real adapter): the clean-ups that the project's SMAAdMobAdapter.onDestroy runs.
 */
package com.smaato.sdk.adapters.admob;

import java.util.ArrayList;
import java.util.List;

/**
 * The clean-ups of the ads the Smaato adapters loaded, run together by SMAAdMobAdapter.onDestroy.
 */
public final class DestroyActionsList {

    private static final List<Runnable> actions = new ArrayList<>();

    private DestroyActionsList() {
    }

    public static synchronized void add(Runnable action) {
        actions.add(action);
    }

    /**
     * Each action runs once; the list is empty afterwards.
     */
    public static void destroy() {
        List<Runnable> toRun;
        synchronized (DestroyActionsList.class) {
            toRun = new ArrayList<>(actions);
            actions.clear();
        }
        for (Runnable action : toRun) {
            action.run();
        }
    }
}
