package com.solsavo.gui.transaction.actions;

import javax.swing.text.JTextComponent;

public class Base64DecodeAction$TextComponent extends Base64DecodeAction {
  private final JTextComponent component;

  public Base64DecodeAction$TextComponent(final JTextComponent component) {
    super(component);
    this.component = component;
  }

  @Override
  protected String getBody() {
    final String selectedText = component.getSelectedText();
    // Decodes the selection, or the whole text when nothing is selected. The component is also the
    // dialog's source.
    return selectedText == null ? component.getText() : selectedText;
  }
}
