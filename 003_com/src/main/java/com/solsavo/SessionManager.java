/*
 * Contract for tracking the active session, loading sessions from one file or a list of files, and
 * saving a session to a destination. It also supplies the file filters used for session files. The
 * file operations may throw IOException.
 */
package com.solsavo;

import com.solsavo.lib.ExtensionFileFilter;
import com.solsavo.model.Session2;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

public interface SessionManager {

  void setActiveSession(ModelPersister activeSession);

  Session2 getActiveSession();

  Collection<Session2> loadSessions(List<File> fileList) throws IOException;

  Session2 loadSession(File file) throws IOException;

  boolean saveSession(Session2 session, File dest) throws IOException;

  ExtensionFileFilter getDefaultFilter();

  Collection<ExtensionFileFilter> getFileFilters();

}
