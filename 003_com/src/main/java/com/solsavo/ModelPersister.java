/*
 * Contract for saving a session, saving it to a given file, and deleting it.
 */
package com.solsavo;

import com.solsavo.model.Session2;

import java.io.File;

import org.eclipse.jdt.annotation.NonNull;

public interface ModelPersister {

    void save(@NonNull Session2 listener);


    void saveTo(@NonNull Session2 listener, File file);


    void delete(@NonNull Session2 listener);
}
