/*
 * Contract for creating sessions, importing and exporting them by file, registering
 * SessionListeners that hear of new sessions, and exposing the extension filters used to pick
 * formats.
 */
package com.solsavo;

import com.solsavo.lib.ExtensionFileFilter;
import com.solsavo.model.Session;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

public interface SessionFileService {
    void addListener(SessionListener sessionListener);

    Session newSession();

    Collection<Session> importFiles(List<File> files) throws IOException;

    Session importFile(File file) throws IOException;

    boolean exportSession(Session session, File file) throws IOException;

    ExtensionFileFilter getSessionFilter();

    Collection<ExtensionFileFilter> getFileFilters();
}
