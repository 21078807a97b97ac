/*
 * Tool that switches reverse proxies on and off and provides the GUI for editing their rules. The
 * stored ReverseProxiesConfiguration holds the wanted active flag and the rule list. The
 * ReverseProxyManagerClient holds the running state. activate changes the flag, and update makes
 * the listener follow it, restarting the listener when it is already running. The nested settings
 * panel copies the rules into a table model and edits one row at a time in a form panel. On save
 * it writes the table back into the configuration and calls update so the change takes effect.
 */
package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.lib.EnableAwareJLabel;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.solsavo.gui.lib.table.CheckableTableModel;
import com.solsavo.gui.settings.AbstractImportExportSettingsPanel;
import com.solsavo.gui.settings.AbstractSettingsFormPanel;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.tools.ToolScopeControl;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.tools.lib.SettingsPanelTool;
import com.xk72.util.BeanUtils;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

@Slf4j
public class ReverseProxiesTool extends SettingsPanelTool {
    /**
     * Owns the running side; created once per tool and reused across every stop and start.
     */
    private final ReverseProxyManagerClient listener;

    public ReverseProxiesTool() {
        super(BundleUtils.getString(Strings_.TOOLS_REVERSEPROXIES_NAME));
        listener = new ReverseProxyManagerClient(this);
    }

    @Override
    public boolean isActive() {
        // Reports whether the listener is really running, which can differ from the
        // configuration's active flag until update has run.
        return listener.isActive();
    }

    @Override
    public boolean isSupportsActivate() {
        return true;
    }

    @Override
    public boolean isActivatable() {
        // Activation is offered only when at least one rule exists; an empty rule list makes the
        // tool not activatable.
        return !((ReverseProxiesConfiguration) getConfiguration()).getReverseProxies().isEmpty();
    }

    @Override
    public void activate(boolean activated) {
        ReverseProxiesConfiguration c = (ReverseProxiesConfiguration) getConfiguration();
        // Returns early when the flag already matches, so repeated calls neither restart the
        // listener nor rewrite the saved configuration.
        if (c.isActive() != activated) {
            c.setActive(activated);
            update();
            context.saveConfig();
        }
    }

    @Override
    public void update() {
        if (((ReverseProxiesConfiguration) getConfiguration()).isActive()) {
            if (isActive()) {
                try {
                    // A running listener is unbound before start, so every update while active
                    // acts as a restart with the current rules. An unbind failure is only logged,
                    // and start still proceeds.
                    listener.unbind();
                } catch (IOException e) {
                    log.warn(e.toString(), e);
                }
                try {
                    // Pauses one second between unbinding and starting. An interrupt only cuts the
                    // pause short, and start still follows.
                    Thread.sleep(1000L);
                } catch (InterruptedException ignored) {
                }
            }
            listener.start();
            fireToolActivated();
        } else {
            // Unbinds only if something is running, but the deactivated event fires either way.
            if (isActive()) {
                try {
                    listener.unbind();
                } catch (IOException e) {
                    log.warn(e.toString(), e);
                }
            }
            fireToolDeactivated();
        }
    }

    @NonNull
    @Override
    public Class<? extends ConfigInitializer> getConfigurationClass() {
        return ReverseProxiesConfiguration.class;
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        // Builds a new panel on each call, so the panel state starts from the current
        // configuration every time.
        return new MySettingsPanel(this, getName());
    }

    @Override
    public boolean hasSettingsPanel() {
        return true;
    }

    /**
     * Settings page pairing the on/off scope control with a table of rules. updateConfiguration
     * and applyConfiguration move data between the widgets and a ReverseProxiesConfiguration.
     */
    class MySettingsPanel extends AbstractImportExportSettingsPanel<ReverseProxiesConfiguration> {
        private final ToolScopeControl pMode;
        private final ReverseProxyTableModel tableModel;
        final ReverseProxiesTool tool;

        MySettingsPanel(final ReverseProxiesTool t, String name) {
            super(name);
            tool = t;
            setHelp(BundleUtils.getString(Strings_.TOOLS_REVERSEPROXIES_HELP));

            pMode = new ToolScopeControl(getTitle(), 1);
            tableModel = new ReverseProxyTableModel(this);
            final BaseTableHelper<ReverseProxyRule> tablePanel =
                    new BaseTableHelper<>(new CheckableTableModel<>(tableModel));
            // The row editor creates a fresh form panel for each edit, with this panel as both its
            // settings owner and its dialog parent.
            tablePanel.setRowListener(SettingsFormPanelTableRowEditor.of(() -> new ReverseProxyFormPanel(this, this)));

            add(FormUtils.createWideTextArea(BundleUtils.getString(Strings_.TOOLS_REVERSEPROXIES_BLURB)));
            add(pMode.getPanel());
            tablePanel.attachTo(this);
            pMode.bindBoolean(tablePanel);
        }

        @NonNull
        @Override
        protected ReverseProxiesConfiguration getConfiguration() {
            return (ReverseProxiesConfiguration) tool.getConfiguration();
        }

        @NonNull
        @Override
        protected ReverseProxiesConfiguration newConfiguration() {
            return new ReverseProxiesConfiguration();
        }

        @Override
        protected void updateConfiguration(@NonNull final ReverseProxiesConfiguration configuration) {
            // Writes the toggle state and the table's rows. The rows are the clones loaded by
            // applyConfiguration plus any edits made to them.
            configuration.setActive(pMode.isEnabled());
            configuration.setReverseProxies(tableModel.getRows());
        }

        @Override
        protected void applyConfiguration(@NonNull final ReverseProxiesConfiguration configuration) {
            pMode.setEnabledState(configuration.isActive());
            // Cloned so editing rows never changes the configuration's own ReverseProxyRule objects.
            tableModel.setRows(BeanUtils.cloneAll(configuration.getReverseProxies()));
        }

        @Override
        protected void configurationUpdated() {
            // Runs after the configuration is stored, so update sees the new active flag and rules
            // and restarts or stops the listener.
            tool.update();
        }

        /**
         * Editor for one ReverseProxyRule; setValue loads the object, and save() writes the fields
         * back into that same object.
         */
        class ReverseProxyFormPanel extends AbstractSettingsFormPanel<ReverseProxyRule> {
            final JTextField sourceAddress;
            private final JTextField sourcePort;
            private final JTextField destHost;
            private final JTextField destPort;
            private final JCheckBox preserveHostHeader;
            private final JCheckBox rewriteRedirects;
            final JCheckBox sourceAddressEnabled;
            private ReverseProxyRule reverseProxy;
            final MySettingsPanel settingsPanel;

            ReverseProxyFormPanel(final MySettingsPanel s, final Component parent) {
                super("Edit Reverse Proxy", parent);

                settingsPanel = s;

                // The text fields take their column widths from the constructor, sized for a port,
                // a host name and an address.
                sourcePort = new JTextField(6);
                destHost = new JTextField(20);
                destPort = new JTextField(6);
                preserveHostHeader = new JCheckBox("Preserve host in header fields");
                rewriteRedirects = new JCheckBox("Rewrite redirects");
                sourceAddressEnabled = new JCheckBox("Listen on a specific address:");
                sourceAddress = new JTextField(20);
                // Starts disabled to match the unticked checkbox created just above.
                sourceAddress.setEnabled(false);

                UIUtils.styleTextField(sourcePort);
                UIUtils.styleTextField(destHost);
                UIUtils.styleTextField(destPort);
                UIUtils.styleCheckBox(preserveHostHeader);
                UIUtils.styleCheckBox(rewriteRedirects);
                UIUtils.styleCheckBox(sourceAddressEnabled);
                UIUtils.styleTextField(sourceAddress);

                sourceAddressEnabled.addItemListener(new SourceAddressToggleListener(this));

                final JPanel panel = new JPanel(FormUtils.createInsetLayout());

                panel.add(new JLabel("Local port:"));
                panel.add(sourcePort, "grow 0");

                panel.add(new JLabel("Remote host:"));
                panel.add(destHost);

                panel.add(new JLabel("Remote port:"));
                panel.add(destPort, "grow 0");

                panel.add(rewriteRedirects, "skip");
                panel.add(preserveHostHeader, "skip");

                panel.add(sourceAddressEnabled, "skip");

                panel.add(new EnableAwareJLabel("Local address:", sourceAddress), "gapx indent");
                panel.add(sourceAddress);

                add(panel);
                setHelp(BundleUtils.getString(Strings_.TOOLS_REVERSEPROXIES_EDITOR_HELP));
            }

            @Override
            public void setValue(final ReverseProxyRule value) {
                reverseProxy = value;
                // A null port shows as an empty field. A row from newRow has remote port 80, so
                // that field shows "80" while the local port shows the assigned free port.
                sourcePort.setText(reverseProxy.getSourcePort() != null ? reverseProxy.getSourcePort().toString() : null);
                destHost.setText(reverseProxy.getDestHost());
                destPort.setText(reverseProxy.getDestPort() != null ? reverseProxy.getDestPort().toString() : null);
                // The "Rewrite redirects" box is backed by the rule's transparent property, the
                // same pairing the serializer stores.
                rewriteRedirects.setSelected(reverseProxy.isTransparent());
                preserveHostHeader.setSelected(reverseProxy.isPreserveHostHeader());
                sourceAddress.setText(reverseProxy.getSourceHost());
                // The box is ticked exactly when a source host is stored. save turns an empty
                // address into null, so a cleared address comes back unticked.
                sourceAddressEnabled.setSelected(reverseProxy.getSourceHost() != null);
            }

            @Override
            public ReverseProxyRule getValue() {
                return reverseProxy;
            }

            @Override
            public boolean preSave() throws SettingsException {
                // Both ports must parse as an int before save runs. For example "8080" passes,
                // while "" or "80a" throws and becomes a SettingsException naming the field, with
                // the parse message.
                try {
                    Integer.parseInt(sourcePort.getText());
                } catch (Exception e) {
                    throw new SettingsException("Local Port", e.getMessage());
                }
                try {
                    Integer.parseInt(destPort.getText());
                } catch (Exception e) {
                    throw new SettingsException("Remote Port", e.getMessage());
                }

                // Only after both ports parse does the superclass check decide the result.
                return super.preSave();
            }

            @Override
            public boolean save() {
                // Mutates the same rule object given to setValue, which is the table's clone.
                // Integer.valueOf would throw on bad text, which is why preSave must pass first.
                reverseProxy.setSourcePort(Integer.valueOf(sourcePort.getText()));
                reverseProxy.setDestHost(destHost.getText());
                reverseProxy.setDestPort(Integer.valueOf(destPort.getText()));
                reverseProxy.setTransparent(rewriteRedirects.isSelected());
                reverseProxy.setPreserveHostHeader(preserveHostHeader.isSelected());
                String value = sourceAddressEnabled.isSelected() ? sourceAddress.getText() : null;
                if (value != null && value.length() > 0) {
                    reverseProxy.setSourceHost(value);
                } else {
                    reverseProxy.setSourceHost(null);
                }
                return true;
            }
        }

        /**
         * Table model over the panel's rule list, with three columns: local port, remote host and
         * remote port.
         */
        class ReverseProxyTableModel extends AbstractRowsTableModel<ReverseProxyRule> {
            final MySettingsPanel settingsPanel;

            ReverseProxyTableModel(final MySettingsPanel s) {
                settingsPanel = s;
            }

            @Override
            public int getColumnCount() {
                return 3;
            }

            @Override
            public Object getValueAt(int row, int col) {
                final ReverseProxyRule rec = rows.get(row);
                switch (col) {
                    case 0:
                        return rec.getSourcePort();
                    case 1:
                        return rec.getDestHost();
                    case 2:
                        // The remote port column uses the rule's default when none is set, unlike
                        // the form, which shows the raw value.
                        return rec.getDestPortOrDefault();
                    default:
                        return null;
                }
            }

            @Override
            public Class<?> getColumnClass(int col) {
                switch (col) {
                    case 0:
                    case 2:
                        // Declaring Integer for the port columns lets JTable pick its number
                        // renderer for them.
                        return Integer.class;
                    case 1:
                        return String.class;
                    default:
                        return null;
                }
            }

            @Override
            public String getColumnName(int col) {
                switch (col) {
                    case 0:
                        return BundleUtils.getString(Strings_.LABEL_LOCALPORT);
                    case 1:
                        return BundleUtils.getString(Strings_.LABEL_REMOTEHOST);
                    case 2:
                        return BundleUtils.getString(Strings_.LABEL_REMOTEPORT);
                    default:
                        return null;
                }
            }

            @Override
            public ReverseProxyRule newRow() {
                ReverseProxyRule rec = new ReverseProxyRule();
                // A new rule gets a free local port and remote port 80, and the remote host is
                // left unset for the user to fill in.
                rec.assignFreePort();
                rec.setDestPort(80);
                return rec;
            }
        }
    }
}
