package com.solsavo;

import com.solsavo.config.Configuration;
import com.xk72.util.FileWriterAction;
import com.xk72.util.XmlFiles;

import java.io.File;
import java.io.IOException;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Writes a profile: the settings export of the configuration, without the startup, user interface
 * and gist sections, which stay with the main configuration file.
 */
final class ProfileWriter implements FileWriterAction {

  private final Configuration configuration;

  ProfileWriter(Configuration configuration) {
    this.configuration = configuration;
  }

  @Override
  public final void writeTo(@NonNull File file) throws IOException {
    XmlFiles.writeXml(file, ConfigurationManager.exportConfiguration(configuration));
  }
}
