/*
 * Provides a dialog that collects a URL, method, content type and protocol version and forwards
 * them to AbstractComposeAction.compose. The constructor lays out labelled fields over Cancel and
 * Compose buttons, makes Compose the default button for Enter, and binds Escape to dispose. Button
 * and method-change handling live in separate listener classes that are given this dialog.
 * tryParseURL turns the typed text into an http or https URL, or shows error feedback and returns
 * null. submit commits any pending edit and then reads the fields.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.lib.PackAwareJDialog;
import com.solsavo.gui.utils.DialogUtils;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.xk72.proxy.http.ProxyHandler;
import com.xk72.proxy.lib.UrlUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.net.URI;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class ComposeDialog extends PackAwareJDialog {
   private final AbstractComposeAction composeAction;
   private final JTextField input = new JTextField(20);
   private final JComboBox<String> method = new JComboBox(ProxyHandler.METHODS);
   /**
    * Unlike the other fields, this one has package access, so helper classes in this package can
    * reach it. It starts disabled, and while it is disabled submit passes null as the content
    * type.
    */
   final JComboBox<String> contentType = new JComboBox(new String[]{"application/x-www-form-urlencoded", "multipart/form-data; boundary=********", "text/plain", "text/xml", "text/json", "text/javascript"});
   /**
    * The box is editable, so versions not listed, such as "h3", can be typed; buildEntry treats
    * "HTTP/2.0" and "h3" specially and anything else as plain HTTP.
    */
   private final JComboBox<String> protocolVersion = new JComboBox(new String[]{"HTTP/1.0", "HTTP/1.1", "HTTP/2.0"});
   private final JButton okButton = new JButton("Compose");

   public ComposeDialog(Frame parent, AbstractComposeAction composeActionArg) {
      super(parent, BundleUtils.getString(Strings_.ACTION_COMPOSENEW_TITLE));
      this.composeAction = composeActionArg;
      this.input.setText("http://");
      UIUtils.selectAllOnFocus(this.input);
      Container contentPane;
      (contentPane = this.getContentPane()).setLayout(FormUtils.createInsetLayout());
      JPanel root = new JPanel(FormUtils.createInsetLayout());
      contentPane.add(root, "push, grow");
      JPanel form = new JPanel(FormUtils.createInsetLayout());
      root.add(form);
      form.add(new JLabel("URL:"));
      form.add(this.input);
      // The method box is editable, so methods outside ProxyHandler.METHODS can be entered.
      this.method.setEditable(true);
      this.method.addItemListener(new BinaryTransferable(this));
      form.add(new JLabel("Method:"));
      form.add(this.method);
      this.contentType.setEditable(true);
      this.contentType.setEnabled(false);
      form.add(new JLabel("Content type:"));
      form.add(this.contentType);
      this.protocolVersion.setSelectedItem("HTTP/1.1");
      this.protocolVersion.setEditable(true);
      form.add(new JLabel("Protocol version:"), "label");
      form.add(this.protocolVersion, "growx");
      this.okButton.addActionListener(new ComposeButtonListener(this));
      JButton cancelButton;
      (cancelButton = new JButton("Cancel")).addActionListener(new CancelButtonListener(this));
      JPanel buttonPanel;
      (buttonPanel = new JPanel(new MigLayout("fillx,ins 0", "[]", "[]"))).add(cancelButton, "tag cancel, split");
      buttonPanel.add(this.okButton, "tag ok");
      contentPane.add(buttonPanel, "gaptop u");
      this.getRootPane().setDefaultButton(this.okButton);
      DialogUtils.bindEscapeToDispose(this);
      DialogUtils.initDialog(this);
      this.setResizable(true);
      this.pack();
      this.setLocationRelativeTo(this.getOwner());
   }

   final void submit(URL url) {
      // Commit any pending edit in the focused field before reading the values
      Component component;
      if ((component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()) != null) {
         component.dispatchEvent(new FocusEvent(component, FocusEvent.FOCUS_LOST, false, null));
      }

      // getSelectedItem on an editable combo box returns the committed typed text. A null content
      // type makes buildEntry leave out the Content-Type header.
      this.composeAction.compose(url, (String)this.method.getSelectedItem(),
                                 this.contentType.isEnabled() ? (String)this.contentType.getSelectedItem() : null, (String)this.protocolVersion.getSelectedItem());
   }

   protected URL tryParseURL() {
      String text;
      if ((text = this.input.getText()) != null && text.length() > 0) {
         try {
            if (!text.contains("://") && !text.startsWith("/")) {
               text = "http://" + text;
            }

            URI uri;
            if ((uri = new URI(text)).isAbsolute() && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
               return UrlUtil.toUrl(uri);
            }
         } catch (Exception e) {
            // Invalid input falls through to the error feedback below
         }
      }

      UIManager.getLookAndFeel().provideErrorFeedback(this.input);
      this.input.selectAll();
      this.input.requestFocusInWindow();
      return null;
   }
}
