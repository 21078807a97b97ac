/*
 * Transparent panel that draws one image at its top-left corner with a "w × h" caption beneath it.
 * Its preferred size reserves room for the image plus the caption band. Because Toolkit images
 * load lazily, imageUpdate revalidates so that the layout asks for the size again once it is
 * known.
 */
package com.solsavo.gui.lib;

import com.solsavo.gui.utils.MonospaceFonts;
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
	private final Font font = MonospaceFonts.fontForKey("Label");

	public ImagePanel() {
		setOpaque(false);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (image != null) {
			g.setFont(font);
			int w = image.getWidth(null);
			int h = image.getHeight(null);
			// getWidth and getHeight return -1 while the image is still loading. The caption waits
			// until both are known, but drawImage still runs so this panel keeps receiving load
			// updates.
			if (w >= 0 && h >= 0) {
				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				UIUtils.applyDesktopHints(g2);
				// Baseline example: a 100-px-tall image with a 12-pt font puts the caption at y =
				// 119.
				g.drawString(w + " \u00d7 " + h, 0, h + font.getSize() + 7); // why is +7 necessary?
			}
			g.drawImage(image, 0, 0, this);
		}
	}

	public boolean hasImage() {
		return image != null;
	}

	public void setImage(byte[] bytes) {
		// createImage decodes asynchronously, so the size arrives later through imageUpdate.
		image = Toolkit.getDefaultToolkit().createImage(bytes);
		repaint();
	}

	public void setImage(Image newImage) {
		image = newImage;
		repaint();
	}

	public void clearImage() {
		image = null;
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		if (image != null) {
			// Math.max turns an unknown -1 into 0. For example, a 200×100 image with a 12-pt font
			// gives 200×122.
			return new Dimension(Math.max(0, image.getWidth(this)), Math.max(0, image.getHeight(this)) + font.getSize() + 10);
		}
		return super.getPreferredSize();
	}

	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {
		revalidate();
		return super.imageUpdate(img, infoflags, x, y, w, h);
	}

}
