package com.solsavo;

import com.solsavo.lib.ExtensionFileFilter;
import com.solsavo.model.Session2;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

public interface SessionFileService {
    void addListener(SessionListener sessionListener);

    Session2 newSession();

    Collection<Session2> importFiles(List<File> files) throws IOException;

    Session2 importFile(File file) throws IOException;

    boolean exportSession(Session2 session, File file) throws IOException;

    ExtensionFileFilter getSessionFilter();

    Collection<ExtensionFileFilter> getFileFilters();
}
