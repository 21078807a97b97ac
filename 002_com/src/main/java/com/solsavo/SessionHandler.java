/*
 * Callbacks to handle, export to a file, or remove a non-null WindowsProxySetting record.
 */
package com.solsavo;

import com.solsavo.WindowsProxySetting;

import java.io.File;

import org.eclipse.jdt.annotation.NonNull;

public interface SessionHandler {

    void handleRecord(@NonNull WindowsProxySetting record);

    void exportRecord(@NonNull WindowsProxySetting record, File file);

    void removeRecord(@NonNull WindowsProxySetting record);

}
