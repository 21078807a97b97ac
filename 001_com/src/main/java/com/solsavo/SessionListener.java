package com.solsavo;

import com.solsavo.model.Session2;

import java.io.File;

import org.eclipse.jdt.annotation.NonNull;

public interface SessionListener {
    void sessionImported(@NonNull Session2 session);
    
    void sessionImportedFrom(@NonNull Session2 session, File f);

    void sessionCreated(@NonNull Session2 session);
}
