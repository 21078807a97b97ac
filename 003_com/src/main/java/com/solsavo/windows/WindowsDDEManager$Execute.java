package com.solsavo.windows;

import com.solsavo.CharlesContext;
import com.xk72.util.StringUtils;

import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

public class WindowsDDEManager$Execute implements Runnable {
    private final String filePath;

    public static void main(String[] args) {
        // Expects the file path in args[0]; the work is posted to the Swing event thread.
        SwingUtilities.invokeLater(new WindowsDDEManager$Execute(args[0]));
    }

    private WindowsDDEManager$Execute(String filePath) {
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
        // Activates whether or not the open succeeded; only an IOException is reported to the
        // user.
        CharlesContext.getInstance().activate();
    }
}
