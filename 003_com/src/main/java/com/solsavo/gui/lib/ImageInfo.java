package com.solsavo.gui.lib;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads the size of an image from the start of its data, without decoding the pixels.
 */
public class ImageInfo {

	private InputStream input;
	private int width = -1;
	private int height = -1;

	public void setInput(InputStream input) {
		this.input = input;
	}

	/**
	 * Whether the input is an image in a format the runtime knows; if so, its size is read.
	 */
	public boolean check() {
		if (input == null) {
			return false;
		}
		try (ImageInputStream in = ImageIO.createImageInputStream(input)) {
			Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
			if (readers == null || !readers.hasNext()) {
				return false;
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(in, true, true);
				width = reader.getWidth(0);
				height = reader.getHeight(0);
				return true;
			} finally {
				reader.dispose();
			}
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	/**
	 * Reads the image header from the stream: {@link #isValid()} then tells whether it was an image.
	 */
	public void load(InputStream input) {
		setInput(input);
		valid = check();
	}

	private boolean valid;

	public boolean isValid() {
		return valid;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
