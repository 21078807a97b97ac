/*
 * File filter that accepts only files whose names end in ".jar".
 */
package com.solsavo;

import java.io.File;
import java.io.FileFilter;

final class HttpProxyModeListener implements FileFilter {
	@Override
	public final boolean accept(File file) {
		return file.getName().endsWith(".jar");
	}
}
