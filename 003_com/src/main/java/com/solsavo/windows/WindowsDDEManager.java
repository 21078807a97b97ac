/*
 * Static entry points that pass Windows shell requests to the running application: execute loads a
 * session file and activate calls CharlesContext's activate. Each one runs the main method of a
 * nested class, named by class name, through ApplicationLauncher with the context class loader,
 * and logs any Throwable instead of throwing it. Execute moves the session load onto the Swing
 * event thread, shows an error dialog when loading throws IOException, and activates the
 * application either way.
 */
package com.solsavo.windows;

import com.solsavo.CharlesContext;
import com.xk72.io.ApplicationLauncher;
import com.xk72.util.StringUtils;

import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsDDEManager {
    static final Logger logger = LoggerFactory.getLogger(WindowsDDEManager.class);

    private WindowsDDEManager() {
    }

    public static void execute(String file) {
        try {
            ApplicationLauncher.runMain(Execute.class.getName(), new String[]{file}, ApplicationLauncher.getContextLoader());
        } catch (Throwable t) {
            logger.error("WindowsDDEManager failed to execute: " + t, t);
        }
    }

    public static void activate(String command) {
        try {
            // Activate's main reads no arguments, so null is passed and the command parameter goes
            // unused.
            ApplicationLauncher.runMain(Activate.class.getName(), null, ApplicationLauncher.getContextLoader());
        } catch (Throwable t) {
            logger.error("WindowsDDEManager failed to activate: " + t, t);
        }
    }

    public static class Activate {

        public static void main(final String[] args) {
            CharlesContext.getInstance().activate();
        }
    }

    public static class Execute implements Runnable {
        private final String filePath;

        public static void main(String[] args) {
            // The file path arrives as args[0], and the load is queued with invokeLater so it runs
            // on the Swing event thread.
            SwingUtilities.invokeLater(new Execute(args[0]));
        }

        private Execute(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void run() {
            try {
                CharlesContext.getInstance().getFileManager().loadSession(new File(filePath));
            } catch (IOException e) {
                WindowsDDEManager.logger.warn(e.toString(), e);
                CharlesContext.getInstance().error("Open Failed", "Charles could not open this file due to the following error: " + StringUtils.describe(e));
            }
            // This runs after a failed load as well, once the error has been reported.
            CharlesContext.getInstance().activate();
        }
    }
}
