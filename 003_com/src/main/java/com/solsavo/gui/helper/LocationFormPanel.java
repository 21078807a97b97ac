/*
 * Builds a form panel for editing a network location's protocol, host, port, path and query. A
 * mode decides which of the optional protocol, port and path/query fields exist. Fields that are
 * not shown stay null, and setLocation and getLocation skip them. The host field is always
 * present.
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

public class LocationFormPanel {

    private final JPanel panel;

    /**
     * Each of these is null unless the mode enables it; the host field is the only one always
     * created.
     */
    JComboBox<String> protocolBox;
    JTextField hostField;
    JTextField portField;
    JTextField pathField;
    JTextField queryField;

    public LocationFormPanel() {
        this(null);
    }

    public LocationFormPanel(String title) {
        // Falls back to the shared default mode from LocationsTableHelper.
        this(title, LocationsTableHelper.defaultMode);
    }

    public LocationFormPanel(String title, LocationsTableHelper$Mode mode) {
        boolean showProtocol = mode.isShowProtocol();
        boolean showPort = mode.isShowPort();
        boolean showPath = mode.isShowPath();

        panel = new JPanel(FormUtils.createFormLayout("ins " + UIUtils.getDefaultInsets(), null, false, false));
        // The hook runs during construction, before any field declared in a subclass is assigned
        // and before the form fields are added, so anything it adds appears at the top.
        initPanel(panel);

        if (showProtocol) {
            protocolBox = new JComboBox<>();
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

            // A leading null item lets the protocol be left blank, and setEditable(true) allows
            // schemes outside the listed ones.
            protocolBox.addItem(null);
            for (String scheme : ProxyAuthScheme.SCHEMES) {
                protocolBox.addItem(scheme);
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

        // The host field's focus listener is given this panel and the same three visibility flags
        // used to build it.
        hostField.addFocusListener(new AMFWrapper(this, showProtocol, showPort, showPath));
    }

    protected void initPanel(JPanel panel) {
    }

    public final JPanel getPanel() {
        return panel;
    }

    public final void setLocation(Location location) {
        if (location == null) {
            // A null location clears the form by loading an empty Location.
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
     * Empty text becomes null, as do fields the mode hides. For example, a blank port field and a
     * hidden path field both give null for those parts.
     */
    public final Location getLocation() {
        return new Location(protocolBox != null ? ((String) protocolBox.getSelectedItem()) : null,
                            hostField.getText().length() > 0 ? hostField.getText() : null,
                            portField != null && portField.getText().length() > 0 ? portField.getText() : null,
                            pathField != null && pathField.getText().length() > 0 ? pathField.getText() : null,
                            queryField != null && queryField.getText().length() > 0 ? queryField.getText() : null);
    }

}
