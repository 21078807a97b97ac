/*
 * Callback that writeAtomically hands a temporary file to write into.
 */
package com.xk72.util;

import java.io.File;
import java.io.IOException;

import org.eclipse.jdt.annotation.NonNull;

public interface FileWriterAction {

    public void writeTo(@NonNull File file) throws IOException;
}
