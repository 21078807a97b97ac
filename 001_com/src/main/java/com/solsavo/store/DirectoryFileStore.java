/*
 * File store that maps each identifier to a file of that name inside one fixed directory.
 */
package com.solsavo.store;

import java.io.File;

public final class DirectoryFileStore implements FileStore {
    private File directory;
    
    public DirectoryFileStore(File directory) {
        this.directory = directory;
    }
    
    @Override
    public final File resolveFile(String identifier) {
        // Only builds the path; the file need not exist and nothing is created.
        return new File(directory, identifier);
    }
    
    @Override
    public final boolean deleteFile(String identifier) {
        // Returns File.delete's result, so a missing file or failed delete gives false rather than
        // an exception.
        return resolveFile(identifier).delete();
    }
}
