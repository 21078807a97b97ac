/*
 * Contract for turning identifiers into files and deleting the file behind an identifier.
 */
package com.solsavo.store;

import java.io.File;

public interface FileStore {
    File resolveFile(String identifier);
    
    boolean deleteFile(String identifier);
}
