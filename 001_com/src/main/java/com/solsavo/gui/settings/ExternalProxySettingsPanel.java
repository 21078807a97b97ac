/*
 * A Swing settings panel for external proxy servers, keeping one editable copy per scheme (http,
 * https, socks) in configs. applyConfiguration fills these copies from a stored configuration, and
 * the protocol table chooses which copy the right-hand form shows. showConfig writes the form back
 * into the copy last shown before it loads the next one. save flushes the form the same way before
 * the superclass save runs. updateConfiguration writes every copy, plus the enabled flag, the
 * bypass list and the localhost flag, into a configuration object, and updateForm enables or
 * disables controls to match the checkboxes.
 */
package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.config.ExternalProxyConfiguration;
import com.solsavo.gui.lib.table.EnabledRenderer;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.config.MutableExternalProxyConfigurationImpl;
import com.xk72.util.TextUtils;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;
import org.violetlib.vaquaclient.JTableWithMargins;

public class ExternalProxySettingsPanel extends AbstractImportExportSettingsPanel<ExternalProxyConfiguration> {

    /**
     * The index into this array is the table row and also the index into protocolTitles,
     * serverTitles, domainEditorFlags and configs, and each scheme string is the key used to read
     * and write that protocol's settings.
     */
    final static String[] protocolSchemes = new String[]{"http", "https", "socks"};

    // serverTitles, protocolTitles and domainEditorFlags are tightly coupled in terms of array indices
    final static String[] protocolTitles = new String[]{"Web Proxy (HTTP)", "Secure Web Proxy (HTTPS)", "SOCKS Proxy"};
    private final static String[] serverTitles = new String[]{"Web Proxy Server", "Secure Web Proxy Server", "SOCKS Proxy Server"};
    /**
     * Only rows 0 and 1 (http, https) allow the domain field, so for socks, row 2, the domain
     * label, field and NTLM help stay disabled even when authentication is required.
     */
    private final static boolean[] domainEditorFlags = new boolean[]{true, true, false};
    /**
     * Each slot is null until applyConfiguration fills it, and the table model and showConfig both
     * read these slots by row index.
     */
    final MutableExternalProxyConfigurationImpl[] configs = new MutableExternalProxyConfigurationImpl[protocolSchemes.length];
    // when editing a config, which config?  this might differ from the selected config from the table!
    private MutableExternalProxyConfigurationImpl editingConfig;

    private final JLabel lProxyHeading = new JLabel();
    private final JTextField fProxyHost = new JTextField(10);
    private final JTextField fProxyPort = new JTextField(4);
    final JCheckBox bRequiresAuthentication = new JCheckBox("Proxy server requires a password");
    final JLabel lProxyDomain = new JLabel("Domain:");
    final JLabel lProxyUsername = new JLabel("Username:");
    final JLabel lProxyPassword = new JLabel("Password:");
    final JTextField fProxyDomain = new JTextField(10);
    final JTextField fProxyUsername = new JTextField(10);
    final JPasswordField fProxyPassword = new JPasswordField(10);

    private final JLabel lExternalProxyBypass = new JLabel("Bypass external proxies for the following hosts:");
    private final JCheckBox bAlwaysBypassLocalhost = new JCheckBox("Always bypass external proxies for localhost");
    private final JTextArea fExternalProxyBypass = new JTextArea(4, 20);
    private final JCheckBox bEnabled = new JCheckBox("Use external proxy servers");

    private final JLabel lProtocolsTable = new JLabel("Select a protocol to configure:");
    /**
     * The model holds this panel and reads configs each time a cell is rendered or edited.
     */
    final JTable protocolsTable = new JTableWithMargins(new ProxyTypesTableModel(this));

    final JTextArea lProxyEditorHelp = FormUtils.createWideTextArea("The domain field is only required for Windows authentication (NTLM).");

    /**
     * Set by showConfig from domainEditorFlags for the row shown, and read only by updateForm.
     */
    boolean showDomainEditor;

    public ExternalProxySettingsPanel() {
        super(BundleUtils.getString(Strings_.SETTINGS_EXTERNALPROXY_NAME));

        setHelp(BundleUtils.getString(Strings_.SETTINGS_EXTERNALPROXY_HELP));

        bEnabled.addActionListener(new ExternalProxyUpdateListener(this));
        protocolsTable.setPreferredScrollableViewportSize(new Dimension(100, 50));
        protocolsTable.setTableHeader(null);
        protocolsTable.setRowSelectionAllowed(true);
        protocolsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        protocolsTable.setShowGrid(false);
        // Column 0 is the Boolean active checkbox, so it is capped narrow and column 1 takes the
        // rest.
        protocolsTable.getColumnModel().getColumn(0).setMaxWidth(30);

        // Row 0 is selected before the selection listener is added, so that listener is not told
        // of this first selection, and applyConfiguration shows the selected row itself.
        protocolsTable.getSelectionModel().setSelectionInterval(0, 0);
        protocolsTable.getSelectionModel().addListSelectionListener(new ProtocolTableSelectionListener(this));

        EnabledRenderer.wrapDefaultRenderer(protocolsTable, String.class);
        EnabledRenderer.wrapDefaultRenderer(protocolsTable, Boolean.class);

        bRequiresAuthentication.addChangeListener(new ExternalProxyStateListener(this));

        UIUtils.styleTextField(fProxyHost);
        UIUtils.styleTextField(fProxyPort);
        UIUtils.styleTextField(fProxyDomain);
        UIUtils.styleTextField(fProxyUsername);

        JPanel pOutter;
        // Two growing columns: bEnabled spans the first row, the table and the editor share the
        // growing row, and the bypass label, text area and localhost checkbox span the last three
        // rows.
        pOutter = new JPanel(new MigLayout("wrap, fill, ins 0",
                "[grow, fill]20lp[grow, fill]",
                "[]u[grow,fill]20lp[]r[]r[]"));

        pOutter.add(bEnabled, "span");
        UIUtils.styleCheckBox(bEnabled);

        // left column

        JPanel pLeft = new JPanel(new MigLayout("wrap, fill, ins 0",
                "[fill, grow]",
                "[]r[fill, grow]"));

        pLeft.add(lProtocolsTable);
        pLeft.add(new JScrollPane(protocolsTable));

        pOutter.add(pLeft);

        // right column

        JPanel pRight = new JPanel(new MigLayout("wrap, fill, ins 0",
                "[]r[grow,fill]",
                "[][][][][]"));

        pRight.add(lProxyHeading, "span");
        // Host, ':' and port share one cell, and only the host grows.
        pRight.add(fProxyHost, "split 3,span,gapafter 5,grow 1");
        pRight.add(new JLabel(":"), "gapafter 5");
        pRight.add(fProxyPort);
        pRight.add(bRequiresAuthentication, "span");
        UIUtils.styleCheckBox(bRequiresAuthentication);
        pRight.add(lProxyDomain, "label");
        pRight.add(fProxyDomain);
        pRight.add(lProxyUsername, "label");
        pRight.add(fProxyUsername);
        pRight.add(lProxyPassword, "label");
        pRight.add(fProxyPassword);
        pRight.add(lProxyEditorHelp, "span, grow");
        pOutter.add(pRight);

        pOutter.add(lExternalProxyBypass, "span");
        UIUtils.styleTextComponent(fExternalProxyBypass);
        pOutter.add(fExternalProxyBypass, "span");
        pOutter.add(bAlwaysBypassLocalhost, "span");
        UIUtils.styleCheckBox(bAlwaysBypassLocalhost);

        add(pOutter);
    }

    public static void main(String[] args) {
        new ExternalProxySettingsPanel().test();
    }

    /**
     * Three levels of gating: bEnabled controls everything, the credential fields also need
     * requires-authentication, and the domain controls further need showDomainEditor. For example,
     * socks with authentication on enables username and password but leaves domain disabled.
     */
    protected void updateForm() {
        final boolean enabled = bEnabled.isSelected();
        lExternalProxyBypass.setEnabled(enabled);
        fExternalProxyBypass.setEnabled(enabled);
        lProtocolsTable.setEnabled(enabled);
        protocolsTable.setEnabled(enabled);
        lProxyHeading.setEnabled(enabled);
        fProxyHost.setEnabled(enabled);
        fProxyPort.setEnabled(enabled);
        bRequiresAuthentication.setEnabled(enabled);

        // When the feature is off, the credential fields are disabled even if the authentication
        // box stays ticked.
        final boolean requiresAuthentication = enabled ? bRequiresAuthentication.isSelected() : false;
        lProxyDomain.setEnabled(showDomainEditor && requiresAuthentication);
        lProxyUsername.setEnabled(requiresAuthentication);
        lProxyPassword.setEnabled(requiresAuthentication);
        fProxyDomain.setEnabled(showDomainEditor && requiresAuthentication);
        fProxyUsername.setEnabled(requiresAuthentication);
        fProxyPassword.setEnabled(requiresAuthentication);
        lProxyEditorHelp.setEnabled(showDomainEditor && requiresAuthentication);

        bAlwaysBypassLocalhost.setEnabled(enabled);
    }

    /**
     * The form is saved first so edits to the protocol shown before are kept, and editingConfig is
     * only reassigned at the end so that save targets the old copy. This method does not call
     * updateForm, so the caller must refresh enablement after showDomainEditor changes.
     */
    final void showConfig(int i) {
        saveEditingConfig();
        lProxyHeading.setText(serverTitles[i]);
        final MutableExternalProxyConfigurationImpl config = configs[i];
        fProxyHost.setText(config.getHost());
        // A port of 0 or less shows as an empty field, which pairs with saveEditingConfig storing
        // 0 for an empty field, so a blank port stays 0.
        fProxyPort.setText(config.getPort() > 0 ? config.getPort() + "" : "");
        bRequiresAuthentication.setSelected(config.isRequiresAuthentication());
        fProxyDomain.setText(config.getDomain());
        fProxyUsername.setText(config.getUsername());
        fProxyPassword.setText(config.getPassword());
        showDomainEditor = domainEditorFlags[i];
        editingConfig = config;
    }

    /**
     * Does nothing until showConfig has run once, because editingConfig starts as null.
     */
    private void saveEditingConfig() {
        MutableExternalProxyConfigurationImpl config = editingConfig;
        if (config != null) {
            config.setHost(fProxyHost.getText());
            try {
                // "8080" is stored as 8080, while "" or "80a" throws and falls to the catch.
                config.setPort(Integer.parseInt(fProxyPort.getText()));
            } catch (Exception ex) {
                // an unparsable port is stored as 0
                config.setPort(0);
            }
            config.setRequiresAuthentication(bRequiresAuthentication.isSelected());
            config.setDomain(fProxyDomain.getText());
            config.setUsername(fProxyUsername.getText());
            config.setPassword(new String(fProxyPassword.getPassword()));
        }
    }

    @Override
    public boolean save() {
        // Without this step, edits to the protocol currently shown would not reach configs before
        // the superclass save.
        saveEditingConfig();
        return super.save();
    }

    @Override
    protected @NonNull ExternalProxyConfiguration getConfiguration() {
        return ctx.getConfiguration().getExternalProxyConfiguration();
    }

    @Override
    protected @NonNull ExternalProxyConfiguration newConfiguration() {
        return new ExternalProxyConfiguration();
    }

    @Override
    protected void updateConfiguration(@NonNull ExternalProxyConfiguration proxyConfig) {
        // Every slot of configs is written, including inactive ones, so host and credentials
        // survive while a scheme is switched off.
        for (int i = 0; i < protocolSchemes.length; i++) {
            proxyConfig.setConfiguration(protocolSchemes[i], configs[i]);
        }
        proxyConfig.setEnabled(bEnabled.isSelected());
        proxyConfig.setBypassDomains(TextUtils.split(fExternalProxyBypass.getText()));
        proxyConfig.setAlwaysBypassLocalhost(bAlwaysBypassLocalhost.isSelected());
    }

    @Override
    protected void applyConfiguration(@NonNull ExternalProxyConfiguration proxyConfig) {
        for (int i = 0; i < protocolSchemes.length; i++) {
            // Fresh copies replace the old ones, but editingConfig still points to an old copy.
            // The showConfig call below therefore writes the current form into that discarded copy
            // before loading the new values.
            configs[i] = editable(proxyConfig.getConfiguration(protocolSchemes[i]));
        }
        bEnabled.setSelected(proxyConfig.isEnabled());
        fExternalProxyBypass.setText(TextUtils.joinLines(proxyConfig.getBypassDomains()));
        bAlwaysBypassLocalhost.setSelected(proxyConfig.isAlwaysBypassLocalhost());

        final int selectedRow = protocolsTable.getSelectedRow();
        if (selectedRow != -1) {
            showConfig(selectedRow);
        }
        // This must come after showConfig, because showConfig sets showDomainEditor for the
        // selected row.
        updateForm();
    }

    /**
     * An editable copy of one protocol's settings, so the form never changes the applied
     * configuration before save.
     */
    private static MutableExternalProxyConfigurationImpl editable(com.xk72.proxy.ExternalProxyConfiguration c) {
        final MutableExternalProxyConfigurationImpl copy = new MutableExternalProxyConfigurationImpl();
        copy.setActive(c.isActive());
        copy.setRequiresAuthentication(c.isRequiresAuthentication());
        copy.setHost(c.getHost());
        copy.setPort(c.getPort());
        copy.setDomain(c.getDomain());
        copy.setUsername(c.getUsername());
        // When the source password is null, the copy keeps whatever default its own password has.
        if (c.getPassword() != null) {
            copy.setPassword(c.getPassword());
        }
        return copy;
    }

    @Override
    protected void configurationUpdated() {
        // Called after the configuration is updated, so the proxy manager picks up the new
        // external proxy settings.
        ctx.getProxyManager().refreshExternalProxy();
    }

    /**
     * A two-column table with one row per scheme: column 0 is the editable active flag of that
     * scheme's copy, and column 1 is the fixed protocol title.
     */
    static class ProxyTypesTableModel extends AbstractTableModel {

        final ExternalProxySettingsPanel panel;

        ProxyTypesTableModel(ExternalProxySettingsPanel panel) {
            this.panel = panel;
        }

        public int getColumnCount() {
            return 2;
        }

        public int getRowCount() {
            return ExternalProxySettingsPanel.protocolSchemes.length;
        }

        public Object getValueAt(int row, int column) {
            switch (column) {
                case 0:
                    if (panel.configs[row].isActive()) {
                        return Boolean.TRUE;
                    } else {
                        return Boolean.FALSE;
                    }
                case 1:
                    return ExternalProxySettingsPanel.protocolTitles[row];
                default:
                    return null;
            }
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            if (column == 0) {
                // Ticking the box changes only the editable copy in configs, and it reaches the
                // configuration through updateConfiguration.
                panel.configs[row].setActive(((Boolean) value).booleanValue());
            }
        }

        public Class<?> getColumnClass(int column) {
            switch (column) {
                case 0:
                    return Boolean.class;
                case 1:
                    return String.class;
                default:
                    return null;
            }
        }

        /**
         * Only the active checkbox can be edited, and the titles are read-only.
         */
        public boolean isCellEditable(int row, int column) {
            if (column == 0) {
                return true;
            } else {
                return false;
            }
        }
    }
}
