/*
 * Save request for the CA certificate export: the save dialog supplies the chosen file and filter,
 * and writeFile copies an existing certificate file from the SSL manager to that location. No
 * default file or filter is offered, the chosen file is used unchanged, and nothing happens after
 * saving.
 */
package com.solsavo.gui.menus;

import com.solsavo.CharlesContext;
import com.solsavo.gui.utils.FileSaveRequest;
import com.solsavo.lib.ExtensionFileFilter;
import com.xk72.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

final class SslCertificateFileChooser implements FileSaveRequest
{
    private ExtensionFileFilter caCertificateFilter;
    private ExtensionFileFilter privateKeyFilter;

    SslCertificateFileChooser(final SaveSSLCACertificateAction action, final ExtensionFileFilter certificateFilter, final ExtensionFileFilter keyFilter)
    {
        super();
        caCertificateFilter = certificateFilter;
        privateKeyFilter = keyFilter;
    }

    @Override
    public final File getFile()
    {
        return null;
    }

    @Override
    public final FileFilter getFileFilter()
    {
        return null;
    }

    @Override
    public final File adjustFile(final File selectedFile, final FileFilter selectedExtension)
    {
        return selectedFile;
    }

    @Override
    public final void onSaved(final File file)
    {
    }

    @Override
    public final void writeFile(final File selectedFile, final FileFilter selectedExtension) throws IOException
    {
        // Filters are compared by identity, so only the two instances given to the constructor
        // select a source file; any other filter writes nothing and throws nothing.
        if (selectedExtension == caCertificateFilter)
        {
            final File certFile = CharlesContext.getInstance().getSslManager().pemCertificateFile();
            // A missing source file is reported as a FileNotFoundException, which is an
            // IOException that the caller of writeFile must handle.
            if (certFile.exists())
                FileUtil.copyFile(certFile, selectedFile);
            else
                throw new FileNotFoundException("Couldn't find certifiate file.");
        }
        else if (selectedExtension == privateKeyFilter)
        {
            final File certFile = CharlesContext.getInstance().getSslManager().derCertificateFile();
            if (certFile.exists())
                FileUtil.copyFile(certFile, selectedFile);
            else
                throw new FileNotFoundException("Couldn't find certifiate file.");
        }
    }
}
