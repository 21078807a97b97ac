/*
 * Saves the chart table's image to the chosen file as a JPEG. The file filter argument is ignored.
 * A failed write is reported through the application's error dialog instead of being thrown to the
 * caller.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.CharlesContext;
import com.solsavo.gui.utils.PassThroughFileHandler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;

final class ChartImageExporter extends PassThroughFileHandler {
    private ChartJTable table;

    ChartImageExporter(ChartJTable table) {
        
        this.table = table;
    }

    @Override
    public final void writeFile(File file,
                                FileFilter fileFilter) {
        BufferedImage image = table.createImage();

        try {
            // The format is fixed as jpg whatever extension the chosen file has.
            ImageIO.write(image, "jpg", file);
        } catch (IOException ex) {
            CharlesContext.getInstance().error("Export Error",
                    "Failed to save the exported image", ex);
        }
    }
}
