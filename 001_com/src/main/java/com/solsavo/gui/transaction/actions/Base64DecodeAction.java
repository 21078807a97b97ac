/*
 * Decodes a Base64 string supplied by a subclass and shows the bytes read-only in a hex and ASCII
 * pane inside a 700 by 200 scroll pane, placed relative to the source component. Text decodes a
 * fixed string; TextComponent decodes the selection, or the whole text when nothing is selected. A
 * decode failure reports an error through the context and shows no dialog.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.lib.HexAsciiTextPane;
import com.solsavo.gui.utils.Dialogs;
import com.solsavo.gui.utils.UIUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Base64;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

public abstract class Base64DecodeAction extends AbstractAction {
  private final Component source;

  protected Base64DecodeAction(final Component source) {
    super("Base 64 Decode");
    this.source = source;
  }

  protected abstract String getBody();

  @Override
  public void actionPerformed(final ActionEvent e) {
    byte[] decoded;
    try {
      // The basic decoder rejects any character outside the Base64 alphabet, line breaks included,
      // with IllegalArgumentException, and a null body throws NullPointerException; the catch
      // below handles both.
      decoded = Base64.getDecoder().decode(getBody());
    }
    catch (final Exception ex) {
      CharlesContext.getInstance().error("Failed to decode Base 64. Probably not valid Base 64 input.");
      return;
    }
    final HexAsciiTextPane textPane = new HexAsciiTextPane();
    textPane.setEditable(false);
    textPane.setBytes(decoded);
    UIUtils.styleTextComponentWithFont(textPane, true);
    final JScrollPane scrollPane = new JScrollPane(textPane);
    UIUtils.makeScrollPaneTransparent(scrollPane);
    scrollPane.setPreferredSize(new Dimension(700, 200));
    Dialogs.showDialogAt(scrollPane, source, null);
  }

  public static class Text extends Base64DecodeAction {
    private final String text;

    public Text(final String text) {
      // With no source component, the dialog gets null as its anchor.
      super(null);
      this.text = text;
    }

    public Text(final String text, final Component source) {
      super(source);
      this.text = text;
    }

    @Override
    protected String getBody() {
      return text;
    }
  }

  public static class TextComponent extends Base64DecodeAction {
    private final JTextComponent component;

    public TextComponent(final JTextComponent component) {
      super(component);
      this.component = component;
    }

    @Override
    protected String getBody() {
      final String selectedText = component.getSelectedText();
      return selectedText == null ? component.getText() : selectedText;
    }
  }
}
