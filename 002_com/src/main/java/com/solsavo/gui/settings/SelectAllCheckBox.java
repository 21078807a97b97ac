package com.solsavo.gui.settings;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

import lombok.Generated;

class SelectAllCheckBox extends JCheckBox {

  final List<OptionCheckBox> children = new ArrayList<>();
  private boolean dirty = false;
  private Font font;
  private Color color;

  SelectAllCheckBox(String text, boolean selected) {
    super(text, selected);
    this.addItemListener(new TabDropListener(this));
  }

  public void register(OptionCheckBox child) {
    this.children.add(child);
    child.setSelected(this.isSelected());
    child.addItemListener(new SelectAllItemListener(this));
  }

  protected boolean isDirty() {
    boolean selected = this.isSelected();

    for (OptionCheckBox option : this.children) {
      if (option.isSelected() != selected) {
        return true;
      }
    }

    return false;
  }

  protected void setDirty() {
    if (!this.dirty) {
      this.dirty = true;
      this.font = this.getFont();
      this.setFont(this.font.deriveFont(2));
      this.color = this.getForeground();
      this.setForeground(new Color(this.color.getRed(), this.color.getGreen(), this.color.getBlue(), this.color.getAlpha() / 2));
    }

  }

  protected void setClean() {
    if (this.dirty) {
      this.dirty = false;
      this.setFont(this.font);
      this.setForeground(this.color);
    }

  }

  @Generated
  public List<OptionCheckBox> getChildren() {
    return this.children;
  }
}
