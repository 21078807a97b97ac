/*
 * Gives session exporters a file target and a timestamped name: exportToFile opens a buffered
 * stream on the file and passes it to the subclass's exportToStream, while getFileExtension builds
 * its name from getFormatName.
 */
package com.solsavo.export;

import com.solsavo.model.Session2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * {@link SessionExporter} implementation that writes to a file
 */
public abstract class AbstractSessionFileExporter implements SessionExporter
{
    @Override
    public final void exportToFile(Session2 session, File file) throws IOException
    {
        try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
            exportToStream(session, outputStream);
        }
    }

    @Override
    public final String getFileExtension()
    {
        // Quoted parts are literal, so the result is the literal prefix, the current local time to
        // the minute as yyyyMMddHHmm, a dot, then the format name.
        return new SimpleDateFormat(
            "'charles'yyyyMMddHHmm'." + getFormatName() + "'"
        ).format(new Date());
    }
}
