/*
 * Paints a vertical stack of images on white, each under a "w × h" caption line. The preferred
 * size is the widest image by the summed heights, using the same spacing as paint.
 */
package com.solsavo.gui.lib;

import com.solsavo.gui.utils.MonospaceFonts;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.List;

import javax.swing.JPanel;

import org.eclipse.jdt.annotation.NonNull;

public class MultiImagePanel extends JPanel {

	private List<@NonNull ? extends Image> images;
	private final Font font;

	public MultiImagePanel() {
		this.setBackground(Color.white);
		this.font = MonospaceFonts.fontForKey("Label");
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (images != null) {
			g.setFont(font);
			int y = 0;
			// vSpacing is the caption band. With a 12-pt font, each image is drawn 22 px below its
			// caption's top.
			int vSpacing = font.getSize() + 10;
			for (Image image : images) {
				int w = image.getWidth(null);
				int h = image.getHeight(null);
				// The caption is skipped while the size is still -1.
				if (w >= 0 && h >= 0) {
					g.drawString(w + " \u00d7 " + h, 0, y + font.getSize() + 3);
				}
				g.drawImage(image, 0, y + vSpacing, this);
				// The next entry starts h + vSpacing + 10 lower, which is 132 px for a 100-px
				// image at 12 pt.
				y += h + vSpacing + 10;
			}
		}
	}

	public boolean hasImages() {
		return images != null && !images.isEmpty();
	}

	public void setImages(List<@NonNull ? extends Image> newImages) {
		images = newImages;
		repaint();
	}

	public void clearImages() {
		images = null;
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		if (images != null) {
			int w = 0;
			int h = 0;
			for(Image image : images) {
				// Each image adds height + font size + 20, which matches paint's advance per
				// entry.
				h += image.getHeight(null) + font.getSize() + 10 + 10;
				w = Math.max(w, image.getWidth(null));
			}
			return new Dimension(w, h);
		}
		return super.getPreferredSize();
	}

}
