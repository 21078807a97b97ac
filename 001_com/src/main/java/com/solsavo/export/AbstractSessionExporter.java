package com.solsavo.export;

import com.solsavo.model.Session2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractSessionExporter implements Exporter {

    @Override
    public final void export(final Session2 session, final File file) throws IOException {
        try (final OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            export(session, out);
        }
    }

    @Override
    public final String getDescription() {
        return new SimpleDateFormat("'charles'yyyyMMddHHmm'." + getFormatName() + "'").format(new Date());
    }
}
