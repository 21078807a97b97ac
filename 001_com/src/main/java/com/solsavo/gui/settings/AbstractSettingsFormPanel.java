/*
 * Base for form panels that expose a value of type T through getValue and setValue, use the inset
 * form layout, and keep an owner component.
 */
package com.solsavo.gui.settings;

import com.solsavo.gui.utils.FormUtils;

import java.awt.Component;

public abstract class AbstractSettingsFormPanel<T> extends SettingsPanel {
   private final Component parent;

   public AbstractSettingsFormPanel(String title, Component owner) {
      super(title);
      parent = owner;
      setLayout(FormUtils.createInsetLayout());
   }

   public abstract T getValue();

   public abstract void setValue(T value);

   Component getSettingsFormPanelParent() {
      return parent;
   }
}
