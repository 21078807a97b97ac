package com.solsavo.unsafe;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BaseMultiResolutionImage;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MultiResolutionImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Image helpers.
 */
public final class ImageUtils {

	/**
	 * Creates a multi-resolution image from the given resources; null entries are skipped.
	 *
	 * @param urls the resources
	 * @return created MultiResolutionImage, or null if no image could be loaded
	 */
	public static @Nullable Image createMultiResolutionImage(URL... urls) {
		// Null URLs are skipped up front; images that fail to load are dropped later, and null is
		// returned only when none survive.
		List<Image> imageList = new ArrayList<>();
		for (URL in : urls) {
			if (in != null) {
				Image img = Toolkit.getDefaultToolkit().createImage(in);
				imageList.add(img);
			}
		}
		Image[] originals = new Image[imageList.size()];
		imageList.toArray(originals);

		List<BufferedImage> bufferedImages = new ArrayList<>();
		
		// Create BufferedImages for each input, check both for errors and
		// incomplete loading of the data.  If images don't load or if
		// the size is invalid, skip them.

		for (int i = 0; i < originals.length; i++) {
			BufferedImage bufferedImage;
			Image img = originals[i];

			// A BufferedImage already holds its pixels; Toolkit images load asynchronously and
			// must be waited on first.
			if (img instanceof BufferedImage) {
				bufferedImage = (BufferedImage)img;
			} else {
				if (!waitForImage(img)) {
					bufferedImage = null;
				} else {
					// No need to hang on to info about what this was an instance of
					// since we are going to treat them all the same way (load the data)
					BufferedImage bi = new BufferedImage(img.getWidth(null),
							img.getHeight(null),
							BufferedImage.TYPE_INT_ARGB);
					Graphics2D g2 = bi.createGraphics();
					g2.drawImage(img, 0, 0, null);
					g2.dispose();
					bufferedImage = bi;
				}
			}
			if (bufferedImage != null) {
				bufferedImages.add(bufferedImage);
			}
		}
		if (!bufferedImages.isEmpty()) {
			Image multires =
					new BaseMultiResolutionImage(bufferedImages.toArray(new BufferedImage[bufferedImages.size()]));
			return multires;
		}
		return null;
	}
	
	/**
	 * Blocks until the observer signals completion or error, or the width becomes known; false
	 * when width or height is still unknown afterwards.
	 */
	private static boolean waitForImage(Image img) {
		// One-element array so the anonymous observer can set the flag; it is also the monitor for
		// wait and notify.
		final boolean allBitsSet[] = new boolean[] {false};
		ImageObserver imageObserver = new ImageObserver() {
			@Override
			public boolean imageUpdate(Image img, int infoflags,
					int x, int y, int width, int height) {
				if (width != -1 && height != -1 &&
						((infoflags & ImageObserver.ALLBITS) != 0) ||
						((infoflags & ImageObserver.ABORT) != 0) ||
						((infoflags & ImageObserver.ERROR) != 0))
				{
					synchronized (allBitsSet) {
						allBitsSet[0] = true;
						allBitsSet.notify();
					}
					return false;
				}
				return true;
			}
		};

		synchronized(allBitsSet) {
			// Passing the observer to getWidth registers it for notification while the size is
			// unknown.
			while ((!allBitsSet[0]) &&
					(img.getWidth(imageObserver) == -1))
			{
				try {
					allBitsSet.wait();
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		if ((img.getWidth(null) < 0) || (img.getHeight(null) < 0)) {
			return false;
		}
		return true;
	}

	/**
	 * Applies the filter to the image, or to each resolution variant of a multi-resolution image.
	 *
	 * @param image
	 * @param filter to apply
	 * @return filtered image
	 */
	public static Image filter(Image image, ImageFilter filter) {
		// Each resolution variant is filtered separately so the result stays multi-resolution.
		if (image instanceof MultiResolutionImage) {
			Function<Image, Image> applyFilter = (img) -> applyFilter(img, filter);
			if (image instanceof MultiResolutionImage) {
				MultiResolutionImage multiResolutionImage = (MultiResolutionImage)image;
				List<Image> variants = multiResolutionImage.getResolutionVariants().stream()
						.map(applyFilter)
						.collect(Collectors.toList());

				return new BaseMultiResolutionImage(variants.toArray(new Image[variants.size()]));
			}
			return applyFilter.apply(image);
		}
		return applyFilter(image, filter);
	}

	private static Image applyFilter(Image image, ImageFilter filter) {
		ImageProducer imageProducer = new FilteredImageSource(image.getSource(), filter);
		Image filtered = Toolkit.getDefaultToolkit().createImage(imageProducer);
		waitForImage(filtered); // wait until the filtered image has loaded
		return filtered;
	}
}
