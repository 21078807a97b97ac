/*
 * Callbacks for sessions that are created, imported, or imported from a known source file.
 */
package com.solsavo;

import com.solsavo.model.Session;

import java.io.File;

import org.eclipse.jdt.annotation.NonNull;

public interface SessionListener {
    void sessionImported(@NonNull Session session);
    
    void sessionImportedFrom(@NonNull Session session, File f);

    void sessionCreated(@NonNull Session session);
}
