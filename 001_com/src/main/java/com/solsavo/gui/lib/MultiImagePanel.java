/*
 * White panel that stacks a list of images vertically, each under a "width × height" caption, and
 * reports a preferred size that covers the whole stack.
 */
package com.solsavo.gui.lib;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.List;

import javax.swing.JPanel;

import org.eclipse.jdt.annotation.NonNull;

import com.solsavo.gui.utils.MonospacedFonts;

public class MultiImagePanel extends JPanel {

    private List<@NonNull ? extends Image> images;
    private final Font font;

    public MultiImagePanel() {
        this.setBackground(Color.WHITE);
        font = MonospacedFonts.loadConfiguredFont("Label");
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (this.images != null) {
            g.setFont(font);

            int y = 0;
            // Each image starts font size plus 10 pixels below its caption row; e.g. with a
            // 12-point font the first caption baseline is y=15 and the image top is y=22.
            int paddingY = font.getSize() + 10;
            for (Image image : images) {
                int w = image.getWidth(null);
                int h = image.getHeight(null);
                if (w >= 0 && h >= 0) {
                    g.drawString(w + " × " + h, 0, y + font.getSize() + 3);
                }
                g.drawImage(image, 0, y + paddingY, this);
                // Steps past the image plus another 10-pixel gap; a height still unknown as -1
                // shortens the step by one pixel.
                y = y + h + paddingY + 10;
            }
        }
    }

    public boolean hasImages() {
        return this.images != null && !this.images.isEmpty();
    }

    public void setImages(List<@NonNull ? extends Image> images) {
        this.images = images;
        this.repaint();
    }

    public void clearImages() {
        this.images = null;
        this.repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        if (this.images != null) {
            int preferredHeight = 0;
            int preferredWidth = 0;
            for (Image image : this.images) {
                // Adds the same image height, caption space and 10-pixel gap per image as paint,
                // so the total matches the painted stack.
                preferredHeight += image.getHeight(null) +  font.getSize() + 10 + 10;
                preferredWidth = Math.max(preferredWidth, image.getWidth(null));
            }
            return new Dimension(preferredWidth, preferredHeight);
        } else {
            return super.getPreferredSize();
        }
    }
}
