/*
 * Daemon thread at minimum priority that checks once a second: while the feature is enabled and
 * none of the port files remain, it clears MozillaProxySettings.enabled and fires the change. The
 * list of port files is read once, at construction, so files in profiles found later are not
 * watched. An interrupt ends the loop, and the finally block clears the registered monitor so a
 * later enable can start a new one.
 */
package com.solsavo.mozilla;

import java.io.File;

public final class MozillaProxySettingsMonitor extends Thread {
    private final File[] portFiles;

    public MozillaProxySettingsMonitor() {
        super("MozillaProxySettings Monitor");

        setPriority(Thread.MIN_PRIORITY);
        setDaemon(true);

        portFiles = MozillaProxySettings.getPortFiles();
    }

    @Override
    public final void run() {
        try {
            while (true) {
                if (MozillaProxySettings.enabled) {
                    boolean exists = false;
                    // A single remaining port file is enough to keep the feature enabled.
                    for (final File portFile : portFiles) {
                        if (portFile.exists()) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        MozillaProxySettings.enabled = false;
                        MozillaProxySettings.changeSupport.firePropertyChange("enabled", true, false);
                    }
                }

                try {
                    sleep(1000);
                } catch (final InterruptedException e) {
                    return;
                }
            }
        } finally {
            MozillaProxySettings.stopMonitor();
        }
    }
}
