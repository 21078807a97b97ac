/*
 * Accepts files whose name ends in ".jar"; the suffix test is case-sensitive.
 */
package com.solsavo;

import java.io.File;
import java.io.FileFilter;

final class JarFileFilter implements FileFilter {

    @Override
    public final boolean accept(File pathname) {
        return pathname.getName().endsWith(".jar");
    }
    
}
