package com.solsavo.gui.settings;

import javax.swing.JCheckBox;

import com.solsavo.config.export.ConfigurationAccessor;

import lombok.Generated;

class OptionCheckBox extends JCheckBox {

  private final ConfigurationAccessor<?> option;

  OptionCheckBox(ConfigurationAccessor<?> option) {
    super(option.getName(), true);
    this.option = option;
  }

  @Generated
  public ConfigurationAccessor<?> getOption() {
    return this.option;
  }
}
