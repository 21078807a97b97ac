/*
 * Status bar label with three looks chosen by flags: an etched border, a rounded lozenge outline
 * on macOS, or plain, with a prominent flag switching to red. updateColors derives active and
 * inactive text and background colors from the flags and dark mode, and paint chooses between them
 * by whether the window is active. The setters call updateColors, and applyBorder where the border
 * can change, so flags must go through them.
 */
package com.solsavo.gui;

import com.solsavo.PlatformManager;
import com.solsavo.gui.utils.LookUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

class StatusPanelLabel extends JLabel {
    private static final Color highlightColor;
    /**
     * When true, revalidation stops at this label instead of climbing to its parents.
     */
    private final boolean validateRoot;
    private boolean etched;
    private boolean lozenge;
    private boolean prominent;
    private boolean alt;
    private Color backgroundColor;
    private Color inactiveBackgroundColor;
    private Color textColor;
    private Color inactiveTextColor;

    StatusPanelLabel(String text) {
        this(text, false);
    }

    StatusPanelLabel(String text, boolean validateRoot) {
        super(text);
        this.validateRoot = validateRoot;
        Font font = this.getFont();
        // Style 0 is plain, and the size shrinks to 83 percent; e.g. 12pt becomes about 9.96pt.
        this.setFont(font.deriveFont(0, font.getSize2D() * 0.83F));
        this.setOpaque(false);
        this.setText(text);
        // Colors depend on dark mode, so they are recomputed on each appearance change.
        LookUtils.addAppearanceListener(this, (change) -> {
            this.updateColors();
        });
    }

    public void setEtched(boolean etched) {
        // on macOS the etched style is drawn as a lozenge instead
        if (PlatformManager.isMac()) {
            this.lozenge = etched;
            Boolean.valueOf(this.lozenge);
            UIUtils.refreshStyle();
        } else {
            // Only one of etched and lozenge is set here, so on macOS the etched border never
            // applies.
            this.etched = etched;
        }

        this.updateColors();
        this.applyBorder();
    }

    public void setAlt(boolean alt) {
        this.alt = alt;
        this.updateColors();
    }

    public void setProminent(boolean prominent) {
        this.prominent = prominent;
        this.updateColors();
        this.applyBorder();
    }

    private void applyBorder() {
        if (this.etched) {
            // EtchedBorder type 1 is LOWERED; the inner empty border pads the text 4 pixels on
            // each side.
            this.setBorder(new CompoundBorder(new EtchedBorder(1), new EmptyBorder(0, 4, 0, 4)));
        } else if (this.lozenge) {
            this.setBorder(new EmptyBorder(2, 5, 2, 5));
        } else {
            this.setBorder(null);
        }

    }

    private void updateColors() {
        // Prominent outranks lozenge: active text and background are red, inactive ones light red.
        if (this.prominent) {
            this.textColor = highlightColor;
            this.backgroundColor = highlightColor;
            this.inactiveTextColor = this.inactiveBackgroundColor = new Color(255, 128, 128);
        } else if (this.lozenge) {
            if (LookUtils.isDarkMode(this)) {
                this.textColor = Color.WHITE;
            } else {
                this.textColor = new Color(108, 108, 108);
            }

            this.inactiveTextColor = new Color(132, 132, 132);
            if (LookUtils.isDarkMode(this)) {
                if (this.alt) {
                    this.backgroundColor = new Color(144, 144, 144);
                    this.inactiveBackgroundColor = new Color(182, 182, 182);
                } else {
                    this.backgroundColor = new Color(128, 128, 128);
                    this.inactiveBackgroundColor = new Color(144, 144, 144);
                }
            } else if (this.alt) {
                this.backgroundColor = new Color(144, 144, 144);
                this.inactiveBackgroundColor = new Color(204, 204, 204);
            } else {
                this.backgroundColor = new Color(144, 144, 144);
                this.inactiveBackgroundColor = new Color(182, 182, 182);
            }
        } else {
            if (LookUtils.isDarkMode(this)) {
                this.textColor = Color.WHITE;
            } else {
                this.textColor = new Color(108, 108, 108);
            }

            this.inactiveTextColor = new Color(132, 132, 132);
            this.backgroundColor = null;
            this.inactiveBackgroundColor = null;
        }

    }

    @Override
    public void paint(Graphics graphics) {
        Graphics2D g2;
        if (this.lozenge) {
            (g2 = (Graphics2D)graphics.create()).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(this.currentBackgroundColor());
            g2.setStroke(new BasicStroke(0.5F));
            g2.drawRoundRect(0, 0, this.getWidth() - 1, this.getHeight() - 1, 8, 8);
            g2.dispose();
        } else if (this.etched && this.prominent) {
            (g2 = (Graphics2D)graphics.create()).setColor(this.currentBackgroundColor());
            Insets insets = this.getBorder().getBorderInsets(this);
            // The fill starts 4 pixels left of the left inset; e.g. width 100 with etched insets
            // of 6 on each side fills from x 2, 96 wide.
            g2.fillRect(insets.left - 4, insets.top, this.getWidth() + 8 - (insets.left + insets.right), this.getHeight() - (insets.top + insets.bottom));
            g2.dispose();
        }

        StatusPanelLabel label = this;
        // Set on every paint, so the text dims whenever the window is inactive.
        this.setForeground(UIUtils.isWindowActive(this) ? label.textColor : label.inactiveTextColor);
        super.paint(graphics);
    }

    private Color currentBackgroundColor() {
        // Either color is null for plain labels; paint only calls this for lozenge or etched
        // prominent labels, which always have both set.
        return UIUtils.isWindowActive(this) ? this.backgroundColor : this.inactiveBackgroundColor;
    }

    @Override
    public boolean isValidateRoot() {
        if (this.validateRoot) {
            return true;
        } else {
            return super.isValidateRoot();
        }
    }

    static {
        highlightColor = Color.red;
    }
}
