/*
 * Renders an image body for one side of a transaction inside a scrolling viewer. canView accepts
 * content types starting with image/ when a body is present. createViewer then picks a decoder by
 * exact content type: an icon decoder that can yield several images, a BMP decoder, or the shared
 * WebP ImageReader if one was found at construction. Any other type has its raw bytes handed to
 * ImagePanel. Each resulting panel is placed in a top-aligned, horizontally filling wrapper inside
 * a ComponentViewer.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.lib.ImagePanel;
import com.solsavo.gui.lib.MultiImagePanel;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JPanel;

import lombok.SneakyThrows;

import net.miginfocom.swing.MigLayout;
import net.sf.image4j.codec.bmp.BMPDecoder;
import net.sf.image4j.codec.ico.ICODecoder;

import org.eclipse.jdt.annotation.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ImageBodyViewer extends AbstractScrollPaneTransactionViewer
{
	private static final Logger logger = LoggerFactory.getLogger(ImageBodyViewer.class);

	/**
	 * Null when createReader found no working WebP reader; one instance serves every call, so its
	 * use in createImageContent is synchronized on it.
	 */
	private final ImageReader reader;

	public ImageBodyViewer()
	{
		super(ComponentViewer.class);

		this.reader = createReader();
	}

	/**
	 * Takes only the first WebP reader ImageIO offers, and keeps it only if it decodes the bundled
	 * sample.webp resource to a non-null image; any Throwable from that probe falls through to the
	 * warning and a null result.
	 */
	private static ImageReader createReader()
	{
		final Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("webp");

		if (readers.hasNext())
		{
			try
			{
				final ImageReader reader = readers.next();
				if (readImage(reader, Thread.currentThread().getContextClassLoader().getResourceAsStream("sample.webp")) != null)
				{
					return reader;
				}
			}
			catch (final Throwable throwable)
			{
				// Full stack trace only at debug level; otherwise a single info line with the
				// message.
				if (logger.isDebugEnabled())
				{
					logger.debug("Error initialising WebP image reader", throwable);
				}
				else
				{
					logger.info("Error initialising WebP image reader: " + throwable.getMessage());
				}
			}
		}

		logger.warn("No WebP image reader initialised, WebP image viewing will not be available");
		return null;
	}

	/**
	 * Decodes only the first image, index 0. The ImageInputStream is closed by try-with-resources
	 * and the caller's stream in finally, so neither can be reused after this call, even when
	 * decoding fails.
	 */
	private static BufferedImage readImage(final ImageReader reader, final InputStream inputStream) throws IOException
	{
		try (ImageInputStream imageInputStream = ImageIO.createImageInputStream(inputStream))
		{
			reader.setInput(imageInputStream);
			return reader.read(0);
		}
		finally
		{
			inputStream.close();
		}
	}

	@Override
	public final String getTitle()
	{
		return "Image";
	}

	@Override
	public final ViewerContentType getContentType()
	{
		return ViewerContentType.IMAGE;
	}

	public static boolean isImageResponse(final TransactionRecord rtEntry)
	{
		return isImageContent(rtEntry, TransactionSide.RESPONSE);
	}

	private static boolean isImageContent(final TransactionRecord rtEntry, final @NonNull TransactionSide side)
	{
		final String headers = formatHeaders(rtEntry, side);

		if (headers == null)
		{
			return false;
		}

		if (headers.startsWith("image/"))
		{
			return true;
		}

		return false;
	}

	@Override
	public final boolean canView(@NonNull TransactionRecord rtEntry, @NonNull TransactionSide side)
	{
		// Equivalent to isImageContent(rtEntry, side) && hasBody(rtEntry, side).
		return !(!isImageContent(rtEntry, side) || !hasBody(rtEntry, side));
	}

	@SneakyThrows
	private ComponentViewer createImageContent(@NonNull TransactionRecord rtEntry, @NonNull TransactionSide side)
	{
		final String headers = formatHeaders(rtEntry, side);
		final byte[] body = readBody(rtEntry, side);
		final JPanel panel;

		if (headers != null && body != null && body.length > 0)
		{
			// Matched exactly here, unlike the image/ prefix test in isImageContent; an icon can
			// hold several images, so the whole decoded list goes to a MultiImagePanel.
			if (headers.equals("image/x-icon"))
			{
				try
				{
					final List<BufferedImage> images = ICODecoder.read(new ByteArrayInputStream(body));
					panel = new MultiImagePanel();
					((MultiImagePanel) panel).setImages(images);
					return wrapPanel(rtEntry, side, panel);
				}
				catch (final IOException ioe)
				{
					throw new TransactionViewerException(ioe);
				}
			}

			if (headers.equals("image/x-ms-bmp") || headers.equals("image/bmp"))
			{
				try
				{
					final BufferedImage image = BMPDecoder.read(new ByteArrayInputStream(body));
					panel = new ImagePanel();
					((ImagePanel) panel).setImage(image);
					return wrapPanel(rtEntry, side, panel);
				}
				catch (final IOException ioe)
				{
					throw new TransactionViewerException(ioe);
				}
			}

			// reset clears the input and state left by the previous read before the shared reader
			// is reused, and the lock stops two viewers from interleaving on it.
			if (headers.equals("image/webp") && reader != null)
			{
				try
				{
					synchronized (reader)
					{
						reader.reset();
						final BufferedImage image = readImage(reader, new ByteArrayInputStream(body));
						panel = new ImagePanel();
						((ImagePanel) panel).setImage(image);
						return wrapPanel(rtEntry, side, panel);
					}
				}
				catch (final IOException ioe)
				{
					throw new TransactionViewerException(ioe);
				}
			}

			// Fallback for every other image type, and for WebP when no reader exists: ImagePanel
			// receives the raw bytes.
			panel = new ImagePanel();
			((ImagePanel) panel).setImage(body);
			return wrapPanel(rtEntry, side, panel);
		}

		return null;
	}

	private static ComponentViewer wrapPanel(@NonNull TransactionRecord rtEntry, TransactionSide side, JPanel panel)
	{
		// A single filling, growing column, so the image panel stretches across the width while
		// staying at the top.
		final JPanel widePanel = new JPanel(new MigLayout("wrap, fill, ins r", "[fill, grow]"));
		widePanel.setOpaque(false);

		widePanel.add(panel, "aligny top");
		return new ComponentViewer(rtEntry, side, widePanel);
	}

	@Override
	protected final ViewerContent createViewer(@NonNull TransactionRecord rtEntry, @NonNull TransactionSide side)
	{
		return createImageContent(rtEntry, side);
	}
}
