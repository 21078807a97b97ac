/*
 * Builds a form for editing a Location. A mode chooses whether the protocol combo box and the
 * port, path and query fields exist at all, and hidden ones stay null. Every accessor checks for
 * null before touching a field. setLocation fills the form, and getLocation reads it back with
 * empty text turned into null. When the host field loses focus, a UrlFieldFocusListener splits a
 * full URL typed there into the other fields.
 */
package com.solsavo.gui.helper;

import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.xk72.common.net.Location;
import com.xk72.proxy.http.ProxyAuthScheme;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LocationEditorPanel {
    private final JPanel panel;
    /**
     * These fields are package-visible so UrlFieldFocusListener can rewrite them, and each
     * optional one is null when the mode hides it.
     */
    JComboBox<String> protocolBox;
    JTextField hostField;
    JTextField portField;
    JTextField pathField;
    JTextField queryField;

    public LocationEditorPanel() {
        this(null);
    }

    public LocationEditorPanel(
        final String title)
    {
        this(title, LocationsTableHelper.defaultMode);
    }

    public LocationEditorPanel(
        final String title,
        final LocationsTableHelper.Mode mode)
    {
        final boolean showProtocol = mode.isShowProtocol();
        final boolean showPort = mode.isShowPort();
        final boolean showPath = mode.isShowPath();
        panel = new JPanel(FormUtils.createCenteredLayout("ins " + UIUtils.getDefaultInsets()));
        // Runs inside the constructor before any field is created, so an override must not touch
        // the fields or rely on its own subclass's fields being set.
        customizePanel(panel);
        if (showProtocol) {
            protocolBox = new JComboBox<String>();
        }
        hostField = new JTextField(20);
        UIUtils.styleTextField(hostField);
        if (showPort) {
            portField = new JTextField(6);
            UIUtils.styleTextField(portField);
        }
        if (showPath) {
            pathField = new JTextField(20);
            queryField = new JTextField(20);
            UIUtils.styleTextField(pathField);
            UIUtils.styleTextField(queryField);
        }
        if (showProtocol) {
            protocolBox.setEditable(true);
            // A leading null item lets the protocol be left blank, and the box is editable so
            // schemes outside the list can be typed.
            protocolBox.addItem(null);
            for (final String protocol : ProxyAuthScheme.SCHEMES) {
                protocolBox.addItem(protocol);
            }
            panel.add(new JLabel("Protocol:"), "label");
            panel.add(protocolBox, "grow 0");
        }
        panel.add(new JLabel("Host:"), "label");
        panel.add(hostField);
        if (showPort) {
            panel.add(new JLabel("Port:"), "label");
            panel.add(portField, "grow 0");
        }
        if (showPath) {
            panel.add(new JLabel("Path:"), "label");
            panel.add(pathField);
            panel.add(new JLabel("Query:"), "label");
            panel.add(queryField);
        }
        if (title != null) {
            UIUtils.setGroupBoxTitle(panel, title);
        }
        // The listener gets the same flags so it skips writing to fields this mode never created.
        hostField.addFocusListener(new UrlFieldFocusListener(this, showProtocol, showPort, showPath));
    }

    protected void customizePanel(final JPanel form) {}

    public final JPanel getPanel() {
        return panel;
    }

    public final void setLocation(
        Location location)
    {
        // A null location clears the form by filling it from an empty Location.
        if (location == null) {
            location = new Location();
        }
        if (protocolBox != null) {
            protocolBox.setSelectedItem(location.getProtocol());
        }
        hostField.setText(location.getHost());
        if (portField != null) {
            portField.setText(location.getPort());
        }
        if (pathField != null) {
            pathField.setText(location.getPath());
        }
        if (queryField != null) {
            queryField.setText(location.getQuery());
        }
    }

    /**
     * Empty text and hidden fields both become null. An editable combo box may return typed text
     * as its selected item.
     */
    public final Location getLocation() {
        return new Location(
            protocolBox != null ? (String)protocolBox.getSelectedItem() : null,
            hostField.getText().length() > 0 ? hostField.getText() : null,
            portField != null && portField.getText().length() > 0 ? portField.getText() : null,
            pathField != null && pathField.getText().length() > 0 ? pathField.getText() : null,
            queryField != null && queryField.getText().length() > 0 ? queryField.getText() : null
            );
    }
}
