/*
 * Adapts a Configuration into a FileWriterAction: writeTo serializes the held settings as XML into
 * whatever file it is handed, through XmlFiles.
 */
package com.solsavo;

import com.solsavo.config.Configuration;
import com.xk72.util.FileWriterAction;
import com.xk72.util.XmlFiles;

import java.io.File;
import java.io.IOException;

import org.eclipse.jdt.annotation.NonNull;

final class ConfigSaver implements FileWriterAction {

  private Configuration settings;

  ConfigSaver(Configuration settings) {
    this.settings = settings;
  }

  @Override
  public final void writeTo(@NonNull File file) throws IOException {
    XmlFiles.writeXml(file, settings);
  }
}
