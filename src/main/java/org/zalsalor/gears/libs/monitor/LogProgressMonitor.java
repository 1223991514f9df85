package org.zalsalor.gears.libs.monitor;

/**
 * Progress monitor that logs the tasks to standard output.
 */
public class LogProgressMonitor {

    /**
     * totalWork is ignored; only the name is printed.
     */
    public void beginTask(String name, int totalWork) {
        System.out.println(name);
    }

    public void done() {
        System.out.println("Finished.");
    }
}
