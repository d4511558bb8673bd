/*
 * Only writes a debug log line, so an instance used as it is just records that a splash ad ended.
 */
package com.galretix.primebox.data.ads;

import com.gspace.framework.util.log.Logger;

/**
 * Run once when a splash ad is over (shown and closed, skipped, or not loaded). Subclasses call
 * super.run() and then go on.
 */
public class AdFinishCallback implements Runnable {
    @Override
    public void run() {
        Logger.d("AdFinishCallback", "splash ad finished");
    }
}
