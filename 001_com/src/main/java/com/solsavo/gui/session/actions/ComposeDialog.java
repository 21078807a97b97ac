/*
 * Collects a URL, method, content type and protocol version for a new request. The OK button's
 * ComposeOkListener calls tryParseURL and, when that yields a URL, calls submit, which passes the
 * field values to the action's compose. The Cancel button and Escape close the dialog.
 * MethodItemListener enables the content type box only for POST and PUT, and that state decides
 * whether a content type is sent.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.Strings_;
import com.solsavo.gui.lib.PackAwareJDialog;
import com.solsavo.gui.utils.Dialogs;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.xk72.proxy.http.HttpMethods;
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
    private final JTextField input;
    private final JComboBox<String> method;
    /**
     * Left package-private so MethodItemListener can enable and disable it.
     */
    final JComboBox<String> contentType;
    private final JComboBox<String> protocolVersion;
    private final JButton okButton;

    public ComposeDialog(Frame owner, AbstractComposeAction composeAction) {
        super(owner, BundleUtils.getString(Strings_.ACTION_COMPOSENEW_TITLE));
        this.composeAction = composeAction;

        this.input = new JTextField(20);
        this.method = new JComboBox<String>(HttpMethods.ALL);
        this.contentType = new JComboBox<String>(new String[]{"application/x-www-form-urlencoded", "multipart/form-data; boundary=********", "text/plain", "text/xml", "text/json", "text/javascript"});
        this.protocolVersion = new JComboBox<String>(new String[]{"HTTP/1.0", "HTTP/1.1", "HTTP/2.0"});
        this.okButton = new JButton("Compose");

        // The field starts with the scheme already typed, so the user only adds the host and path.
        this.input.setText("http://");
        UIUtils.styleTextField(this.input);
        
        Container container = this.getContentPane();
        container.setLayout(FormUtils.createFillLayout());

        JPanel panel1 = new JPanel(FormUtils.createWideLayout());
        container.add(panel1, "push, grow");

        JPanel panel2 = new JPanel(FormUtils.createCenteredLayout());
        panel1.add(panel2);

        panel2.add(new JLabel("URL:"));
        panel2.add(this.input);

        // The method box is editable, so any text can reach the request, not only a listed method.
        this.method.setEditable(true);
        this.method.addItemListener(new MethodItemListener(this));
        panel2.add(new JLabel("Method:"));
        panel2.add(this.method);

        this.contentType.setEditable(true);
        // Disabled until MethodItemListener sees POST or PUT selected.
        this.contentType.setEnabled(false);
        panel2.add(new JLabel("Content type:"));
        panel2.add(this.contentType);

        // HTTP/1.1 is preselected. The box is editable, so other version text is passed through as
        // typed.
        this.protocolVersion.setSelectedItem("HTTP/1.1");
        this.protocolVersion.setEditable(true);
        panel2.add(new JLabel("Protocol version:"), "label");
        panel2.add(this.protocolVersion,"growx");

        this.okButton.addActionListener(new ComposeOkListener(this));

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ComposeCancelListener(this));
        JPanel buttonPanel = new JPanel(new MigLayout("fillx,ins 0","[]","[]"));
        buttonPanel.add(cancelButton,"tag cancel, split");
        buttonPanel.add(this.okButton,"tag ok");
        container.add(buttonPanel,"gaptop u");

        // Pressing Enter in the dialog triggers Compose.
        this.getRootPane().setDefaultButton(this.okButton);

        Dialogs.bindEscapeToDispose(this);
        Dialogs.configureDialog(this);

        this.setResizable(true);

        this.pack();
        this.setLocationRelativeTo(this.getOwner());
        
    }

    final void submit(URL url) {
        // Sending a focus-lost event to the focused component lets an editable combo box commit
        // text that is still being typed. The selected items read below then include it.
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focusOwner != null) {
            focusOwner.dispatchEvent(new FocusEvent(focusOwner,FocusEvent.FOCUS_LOST,false,null));
        }
        // The content type is sent only while its box is enabled. Otherwise it is null, and no
        // Content-Type header is added.
        this.composeAction.compose(url, (String) this.method.getSelectedItem(), this.contentType.isEnabled() ? (String) this.contentType.getSelectedItem() : null,(String) this.protocolVersion.getSelectedItem());
    }

    /**
     * Returns the typed URL, or null. Before returning null, it has already signalled the error
     * and selected the text for retyping.
     */
    protected URL tryParseURL() {
        String input = this.input.getText();
        if (input != null && input.length() > 0) {
            try {
                if (!input.contains("://") && !input.startsWith("/")) {
                    input = "http://" + input;
                }
                URI uri = new URI(input);
                if (uri.isAbsolute() && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
                    return UrlUtil.toUrl(uri);
                }
            } catch (Exception e) {
                // ignore
            }
        }

        // Reached for empty text, a rejected scheme or any exception.
        UIManager.getLookAndFeel().provideErrorFeedback(this.input);
        this.input.selectAll();
        this.input.requestFocusInWindow();
        return null;
    }

}
