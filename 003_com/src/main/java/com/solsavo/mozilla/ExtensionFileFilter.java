/*
 * File filter that accepts exactly what MozillaProxySettings.isProfileDirectory accepts, used to
 * list profile directories.
 */
package com.solsavo.mozilla;

import java.io.File;
import java.io.FileFilter;

final class ExtensionFileFilter implements FileFilter {
    @Override
    public final boolean accept(final File file) {
        return MozillaProxySettings.isProfileDirectory(file);
    }
}
