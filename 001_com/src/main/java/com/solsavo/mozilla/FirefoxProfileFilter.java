/*
 * Lets a directory listing keep only the entries that MozillaProxySettings.isProfileDirectory
 * accepts as profile folders.
 */
package com.solsavo.mozilla;

import java.io.File;
import java.io.FileFilter;

final class FirefoxProfileFilter implements FileFilter {

  @Override
  public final boolean accept(final File file) {
    return MozillaProxySettings.isProfileDirectory(file);
  }

}
