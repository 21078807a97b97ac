/*
 * Watches an image load and, once it completes, fails or is aborted, sets a flag and wakes one
 * thread waiting on this observer.
 */
package com.xk72.core;

import java.awt.Image;
import java.awt.image.ImageObserver;

import lombok.Getter;

public final class ImageLoadObserver implements ImageObserver {
	@Getter
	private boolean updated;

	@Override
	public final synchronized boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		// Returning false tells AWT no further updates are needed.
		if (((infoflags & ABORT) != 0) || ((infoflags & ERROR) != 0) || ((infoflags & ALLBITS) != 0)) {
			updated= true;
			notify();
			return false;
		}
		return true;
	}
}
