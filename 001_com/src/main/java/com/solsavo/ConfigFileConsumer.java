/*
 * Writes the Configuration supplied at construction as XML, through XmlFiles, to whatever file the
 * caller passes to writeTo.
 */
package com.solsavo;

import com.solsavo.config.Configuration;
import com.xk72.util.FileWriterAction;
import com.xk72.util.XmlFiles;

import java.io.File;
import java.io.IOException;

import org.eclipse.jdt.annotation.NonNull;

final class ConfigFileConsumer implements FileWriterAction {
    private Configuration config;

    ConfigFileConsumer(Configuration config) {
        this.config = config;
    }

    @Override
    public final void writeTo(@NonNull File f) throws IOException {
        // An IOException from the XML write propagates to the caller.
        XmlFiles.writeXml(f, config);
    }
}
