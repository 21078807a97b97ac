/*
 * Saves the chart table as a JPEG image when the save target is given a chosen file, and reports
 * write failures through the shared application context.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.CharlesContext;
import com.solsavo.gui.utils.DefaultSaveTarget;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;

final class ChartImageExporter extends DefaultSaveTarget {
	
	private ChartJTable table;
	
	ChartImageExporter(ChartJTable table) {
		if (table == null) {
			throw new NullPointerException();
		}
		this.table = table;
	}

	/**
	 * The file filter is ignored, so the image is always written in the "jpg" format whatever
	 * extension the chosen file has.
	 */
	@Override
	public final void processFile(File file, FileFilter fileFilter) {
		BufferedImage image = this.table.renderImage();
		try {
			ImageIO.write(image, "jpg", file);
		}
		catch (IOException ex) {
			CharlesContext.getInstance().error("Export Error", "Failed to save the exported image", ex);
		}
	}
	
}
