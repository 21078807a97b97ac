package com.solsavo;

import com.solsavo.config.Configuration;
import com.xk72.util.FileConsumer;
import com.xk72.util.SerializationFiles;

import java.io.File;
import java.io.IOException;

import org.eclipse.jdt.annotation.NonNull;

final class ConfigFileConsumer implements FileConsumer {
    private Configuration config;

    ConfigFileConsumer(Configuration config) {
        this.config = config;
    }

    @Override
    public final void accept(@NonNull File f) throws IOException {
        SerializationFiles.save(f, config);
    }
}
