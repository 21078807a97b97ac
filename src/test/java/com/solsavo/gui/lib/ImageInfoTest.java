/*
 * Checks that ImageInfo reports the pixel size of a PNG made in memory by ImageIO. It also checks
 * that the info is not valid after loading text bytes, and that check is false on an instance that
 * was never loaded.
 */
package com.solsavo.gui.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * ImageInfo reads the size of an image body (the session's "Info" for image responses).
 */
class ImageInfoTest {

	/**
	 * Encodes a blank RGB image of the given size as PNG bytes, so the test needs no image file.
	 */
	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	@Test
	void readsTheSizeOfAnImage() throws Exception {
		ImageInfo info = new ImageInfo();
		info.load(new ByteArrayInputStream(png(37, 12)));
		assertTrue(info.isValid());
		assertEquals(37, info.getWidth());
		assertEquals(12, info.getHeight());
	}

	@Test
	void textIsNoImage() {
		ImageInfo info = new ImageInfo();
		// Markup text is not an image, so isValid is false after load.
		info.load(new ByteArrayInputStream("<html></html>".getBytes(StandardCharsets.US_ASCII)));
		assertFalse(info.isValid());
		ImageInfo none = new ImageInfo();
		// check on an instance that was never loaded also reports false.
		assertFalse(none.check());
	}
}
