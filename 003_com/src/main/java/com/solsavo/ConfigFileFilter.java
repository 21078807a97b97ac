/*
 * Accepts file names ending in ".cfg.xml", except "default.cfg.xml".
 */
package com.solsavo;

import java.io.File;
import java.io.FilenameFilter;

final class ConfigFileFilter implements FilenameFilter {

    @Override
    public final boolean accept(final File dir, final String name) {
        return name.endsWith(".cfg.xml") && !name.equals("default.cfg.xml");
    }
}
