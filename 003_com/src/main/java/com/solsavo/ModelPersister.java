package com.solsavo;

import com.solsavo.model.ProfilePathDocumentListener;

import java.io.File;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Saves, saves to a given file, or deletes what the given listener persists.
 */
public interface ModelPersister {

    void save(@NonNull ProfilePathDocumentListener listener);


    void saveTo(@NonNull ProfilePathDocumentListener listener, File file);


    void delete(@NonNull ProfilePathDocumentListener listener);
}
