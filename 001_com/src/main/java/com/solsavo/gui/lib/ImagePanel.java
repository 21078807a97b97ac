/*
 * Transparent panel that draws one image at its top-left corner with a "width × height" caption
 * below it, and sizes itself to fit both. Images built from byte data load asynchronously, so
 * imageUpdate revalidates layout as the dimensions arrive and getPreferredSize picks them up.
 */
package com.solsavo.gui.lib;

import com.solsavo.gui.utils.MonospacedFonts;
import com.solsavo.gui.utils.UIUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;

import javax.swing.JPanel;

public class ImagePanel extends JPanel {

    private Image image;

    private final Font font = MonospacedFonts.loadConfiguredFont("Label");

    public ImagePanel() {
        this.setOpaque(false);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        if (image != null) {
            g.setFont(font);
            int w = image.getWidth(null);
            int h = image.getHeight(null);
            // getWidth and getHeight return -1 until the dimensions are known, so the caption is
            // skipped until then while the image is still drawn.
            if (w >= 0 && h >= 0) {
                Graphics2D g2 = (Graphics2D) g; // Cast to Graphics2D

                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // Set rendering hint

                UIUtils.applyDesktopHints(g2);

                // The caption baseline sits font size plus 7 pixels below the image's bottom edge;
                // e.g. a 100-pixel-tall image with a 12-point font puts it at y=119.
                g.drawString(w + " × " + h, 0, h + font.getSize() + 7);
            }

            g.drawImage(this.image, 0, 0, this);
        }
    }

    public boolean hasImage() {
        return this.image != null;
    }

    public void setImage(byte[] data) {
        this.image = Toolkit.getDefaultToolkit().createImage(data);
        this.repaint();
    }

    public void setImage(Image image) {
        this.image = image;
        this.repaint();
    }

    public void clearImage() {
        this.image = null;
        this.repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        if (this.image != null) {
            // Font size plus 10 pixels of height is reserved for the caption, and Math.max turns
            // an unknown -1 dimension into 0.
            return new Dimension(Math.max(0, this.image.getWidth(this)), Math.max(0, this.image.getHeight(this)) + font.getSize() + 10);
        } else {
            return super.getPreferredSize();
        }
    }

    @Override
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        this.revalidate();
        return super.imageUpdate(img, infoflags, x, y, width, height);
    }
}
