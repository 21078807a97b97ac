package com.solsavo.gui.lib;

import com.solsavo.PlatformManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * A border which draws a bottom line.
 */
public class BottomLineBorder extends AbstractBorder {

  /**
   * A bottom line with the same color as the panel background
   * color and line thickness 1.
   */
  public BottomLineBorder() {
    this(1);
  }

  /**
   * A bottom line with a given color and line thickness 1.
   */
  public BottomLineBorder(final Color color) {
    this(color, 1);
  }

  /**
   * A bottom line with the same color as the panel background
   * color and a given thickness.
   */
  public BottomLineBorder(final int thickness) {
    // The colour is read from the look and feel once, here, and kept in a final field. A later
    // look-and-feel change does not recolour the line.
    this(UIManager.getColor("Panel.background"), thickness);
  }

  /**
   * A bottom line with a given color and thickness and padding=0.
   */
  public BottomLineBorder(final Color color, final int thickness) {
    this(color, thickness, 0);
  }

  /**
   * A bottom line with a given color and thickness and padding.
   */
  public BottomLineBorder(final Color color, final int thickness, final int padding) {
    this.color = color;
    this.thickness = thickness;
    this.padding = padding;
  }

  private final Color color;

  private final int thickness;

  private final int padding;

  /**
   * The implementation sets <i>top</i>, <i>left</i>, and <i>right</i> to 0 and
   * <i>bottom</i> to {@code thickness + padding}.
   *
   * @see javax.swing.border.AbstractBorder#getBorderInsets(java.awt.Component,
   *      java.awt.Insets)
   */
  @Override
  public Insets getBorderInsets(final Component c, final Insets insets) {
    insets.top = 0;
    insets.left = 0;
    insets.right = 0;
    // Padding is reserved space below the line but is never painted. For example, thickness 2 and
    // padding 3 give a bottom inset of 5.
    insets.bottom = thickness + padding;
    return insets;
  }

  /**
   * Returns new insets filled in as by
   * {@link #getBorderInsets(java.awt.Component, java.awt.Insets)}.
   *
   * @see javax.swing.border.AbstractBorder#getBorderInsets(java.awt.Component)
   */
  @Override
  public Insets getBorderInsets(final Component c) {
    // Each call builds a new Insets object, so callers may change the result freely.
    return getBorderInsets(c, new Insets(0, 0, 0, 0));
  }

  /**
   * @see javax.swing.border.AbstractBorder#paintBorder(java.awt.Component,
   *      java.awt.Graphics, int, int, int, int)
   */
  @Override
  public void paintBorder(final Component c, final Graphics g, final int x,
                          final int y, final int w, final int h) {
    // Drawing is done relative to the border's origin. The matching translate at the end restores
    // the Graphics for later painters.
    g.translate(x, y);
    final int y0;
    // For example, with h = 20 the line starts at row 20 on Mac and at row 19 elsewhere.
    if ( PlatformManager.isMac() ) {
      y0 = h;
    } else {
      y0 = h - 1;
    }
    g.setColor(color);
    // A thickness of 1 or less draws a single line across the full width w.
    if ( thickness > 1 ) {
      g.fillRect(0, h - thickness, w, thickness);
    } else {
      g.drawLine(0, y0, w, y0);
    }
    g.translate(-x, -y);
  }

}
