package org.zalsalor.gears.libs.modules;

import org.zalsalor.gears.libs.monitor.LogProgressMonitor;

/**
 * Base class of the gears OMS modules.
 */
public class HMModel {

    public LogProgressMonitor pm = new LogProgressMonitor();

    /**
     * Throws if any of the mandatory inputs is null.
     */
    protected void checkNull(Object... inputs) {
        // An empty call passes; the first null throws, and the message does not say which input it
        // was.
        for (Object input : inputs) {
            if (input == null) {
                throw new IllegalArgumentException("Mandatory input parameters are missing.");
            }
        }
    }
}
