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
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortForwardingTool extends SettingsPanelTool {

	@Generated
	private static final Logger LOG = LoggerFactory.getLogger(PortForwardingTool.class);

	static final Class<?>[] COLUMN_CLASSES = { String.class, Integer.class, Integer.class, String.class, Integer.class };

	private final PortForwardingClient portForwarder = new PortForwardingClient(this);

	public PortForwardingTool() {
		super(BundleUtils.getString(Strings_.TOOLS_PORTFORWARDING_NAME));
	}

	@Override
	public boolean isActive() {
		return portForwarder.isActive();
	}

	@Override
	public boolean isSupportsActivate() {
		return true;
	}

	@Override
	public boolean isActivatable() {
		final PortForwardingConfiguration config = (PortForwardingConfiguration) getConfiguration();
		return !config.getPortForwardings().isEmpty();
	}

	@Override
	public void activate(boolean flag) {
		final PortForwardingConfiguration config = (PortForwardingConfiguration) getConfiguration();
		if (config.isActive() != flag) {
			config.setActive(flag);
			update();
			context.saveConfig();
		}
	}

	@Override
	public void update() {
		final PortForwardingConfiguration config = (PortForwardingConfiguration) getConfiguration();
		if (!config.isActive()) {
			if (isActive()) {
				try {
					portForwarder.unbind();
				} catch (IOException ex) {
					LOG.warn(ex.toString(), ex);
				}
			}
			fireToolDeactivated();
		} else {
			if (isActive()) {
				try {
					portForwarder.unbind();
				} catch (IOException ex) {
					LOG.warn(ex.toString(), ex);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
				}
			}
			portForwarder.start();
			fireToolActivated();
		}
	}

	@Override
	public @NonNull Class<? extends ConfigInitializer> getConfigurationClass() {
		return PortForwardingConfiguration.class;
	}

	@Override
	public SettingsPanel getSettingsPanel() {
		return new MySettingsPanel(this, getName());
	}

	@Override
	public boolean hasSettingsPanel() {
		return true;
	}

	public static class MySettingsPanel extends AbstractImportExportSettingsPanel<PortForwardingConfiguration> {

		private final ToolScopeControl scopeControl;
		private final PortForwardingTableModel tableModel;
		final PortForwardingTool tool;

		public MySettingsPanel(PortForwardingTool tool, String name) {
			super(name);
			this.tool = Objects.requireNonNull(tool);
			setHelp(BundleUtils.getString(Strings_.TOOLS_PORTFORWARDING_HELP));
			scopeControl = new ToolScopeControl(getTitle(), 1);
			tableModel = new PortForwardingTableModel(this);

			BaseTableHelper helper;
			helper = new BaseTableHelper<>(new CheckableTableModel<>(tableModel));
			helper.setRowListener(SettingsFormPanelTableRowEditor.of(() -> new PortForwardingFormPanel(this, this)));
			add(FormUtils.createWideTextArea(BundleUtils.getString(Strings_.TOOLS_PORTFORWARDING_BLURB)));
			add(scopeControl.getPanel());
			helper.attachTo(this);
			scopeControl.bindBoolean(helper);
		}

		@Override
		protected @NonNull PortForwardingConfiguration getConfiguration() {
			return (PortForwardingConfiguration) tool.getConfiguration();
		}

		@Override
		protected @NonNull PortForwardingConfiguration newConfiguration() {
			return new PortForwardingConfiguration();
		}

		@Override
		protected void updateConfiguration(@NonNull PortForwardingConfiguration config) {
			config.setActive(scopeControl.isEnabled());
			config.setPortForwardings(tableModel.getRows());
		}

		@Override
		protected void applyConfiguration(@NonNull PortForwardingConfiguration config) {
			scopeControl.setEnabledState(config.isActive());
			tableModel.setRows(BeanUtils.cloneAll(config.getPortForwardings()));
		}

		@Override
		protected void configurationUpdated() {
			tool.update();
		}

		static class PortForwardingFormPanel extends AbstractSettingsFormPanel<ProxyServerAddress> {

			private final JComboBox<String> type = new JComboBox<>();
			final JTextField sourceAddress;
			private final JTextField sourcePort;
			private final JTextField endPort;
			private final JTextField destHost;
			private final JTextField destPort;
			final JCheckBox sourceAddressEnabled;
			private ProxyServerAddress portForwarding;
			final MySettingsPanel settingsPanel;

			PortForwardingFormPanel(MySettingsPanel settingsPanel, Component parent) {
				super("Edit Port Forwarding", parent);
				this.settingsPanel = Objects.requireNonNull(settingsPanel);
				type.addItem("TCP");
				type.addItem("UDP");
				sourcePort = new JTextField(6);
				endPort = new JTextField(6);
				destPort = new JTextField(6);
				destHost = new JTextField(20);
				sourceAddressEnabled = new JCheckBox("Listen on a specific address:");
				sourceAddress = new JTextField(20);
				sourceAddress.setEnabled(false);

				UIUtils.styleTextField(sourcePort);
				UIUtils.styleTextField(endPort);
				UIUtils.styleTextField(destPort);
				UIUtils.styleTextField(destHost);
				UIUtils.styleCheckBox(sourceAddressEnabled);
				UIUtils.styleTextField(sourceAddress);

				sourceAddressEnabled.addItemListener(new PortForwardingSourceAddressToggleListener(this));

				final JPanel formPanel = new JPanel(FormUtils.createInsetLayout());
				formPanel.add(new JLabel("Protocol:"));
				formPanel.add(type, "grow 0");
				formPanel.add(new JLabel("Start port:"));
				formPanel.add(sourcePort, "split 3");
				formPanel.add(new JLabel("End port:"), "label");
				formPanel.add(endPort);
				formPanel.add(new JLabel("Remote host:"));
				formPanel.add(destHost);
				formPanel.add(new JLabel("Remote port:"));
				formPanel.add(destPort, "grow 0");
				formPanel.add(sourceAddressEnabled, "skip");
				formPanel.add(new EnableAwareJLabel("Local address:", sourceAddress), "gapx indent");
				formPanel.add(sourceAddress);
				add(formPanel);

				setHelp(BundleUtils.getString(Strings_.TOOLS_PORTFORWARDING_EDITOR_HELP));
			}

			@Override
			public void setValue(ProxyServerAddress portForwarding) {
				this.portForwarding = portForwarding;
				type.setSelectedItem(portForwarding.getProtocol());
				sourcePort.setText(portForwarding.getPort() != null ? portForwarding.getPort().toString() : null);
				endPort.setText(portForwarding.getEndPort() != null ? portForwarding.getEndPort().toString() : null);
				destHost.setText(portForwarding.getLabel());
				destPort.setText(portForwarding.getWeight() != null ? portForwarding.getWeight().toString() : null);
				sourceAddress.setText(portForwarding.getHost());
				sourceAddressEnabled.setSelected(portForwarding.getHost() != null);
			}

			@Override
			public ProxyServerAddress getValue() {
				return portForwarding;
			}

			@Override
			public boolean preSave() throws SettingsException {
				try {
					Integer.parseInt(sourcePort.getText());
				} catch (Exception ex) {
					throw new SettingsException("Start Port", ex.getMessage());
				}
				if (endPort.getText().length() > 0) {
					try {
						Integer.parseInt(endPort.getText());
					} catch (Exception ex) {
						throw new SettingsException("End Port", ex.getMessage());
					}
				}
				if (destHost.getText().length() == 0) {
					throw new SettingsException("Remote Host", "A remote host is required");
				}
				try {
					Integer.parseInt(destPort.getText());
				} catch (Exception ex) {
					throw new SettingsException("Remote Port", ex.getMessage());
				}
				return super.preSave();
			}

			@Override
			public boolean save() {
				portForwarding.setProtocol((String) type.getSelectedItem());
				portForwarding.setPort(Integer.valueOf(sourcePort.getText()));
				if (endPort.getText().length() > 0) {
					portForwarding.setEndPort(Integer.valueOf(endPort.getText()));
				} else {
					portForwarding.setEndPort((Integer) null);
				}
				portForwarding.setLabel(destHost.getText());
				portForwarding.setWeight(Integer.valueOf(destPort.getText()));
				String address;
				if ((address = sourceAddressEnabled.isSelected() ? sourceAddress.getText() : null) != null && address.length() > 0) {
					portForwarding.setHost(address);
				} else {
					portForwarding.setHost((String) null);
				}
				return true;
			}

		}

		static class PortForwardingTableModel extends AbstractRowsTableModel<ProxyServerAddress> {

			final MySettingsPanel settingsPanel;

			PortForwardingTableModel(MySettingsPanel settingsPanel) {
				this.settingsPanel = Objects.requireNonNull(settingsPanel);
			}

			@Override
			public int getColumnCount() {
				return PortForwardingTool.COLUMN_CLASSES.length;
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				ProxyServerAddress portForwarding;
				portForwarding = rows.get(rowIndex);
				switch (columnIndex) {
				case 0:
					return portForwarding.getProtocol();
				case 1:
					return portForwarding.getPort();
				case 2:
					return portForwarding.getEndPort();
				case 3:
					return portForwarding.getLabel();
				case 4:
					return portForwarding.getWeight();
				default:
					return null;
				}
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return PortForwardingTool.COLUMN_CLASSES[columnIndex];
			}

			@Override
			public String getColumnName(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return BundleUtils.getString(Strings_.LABEL_TYPE);
				case 1:
					return BundleUtils.getString(Strings_.LABEL_STARTPORT);
				case 2:
					return BundleUtils.getString(Strings_.LABEL_ENDPORT);
				case 3:
					return BundleUtils.getString(Strings_.LABEL_REMOTEHOST);
				case 4:
					return BundleUtils.getString(Strings_.LABEL_REMOTEPORT);
				default:
					throw new IndexOutOfBoundsException(columnIndex);
				}
			}

			@Override
			public ProxyServerAddress newRow() {
				return new ProxyServerAddress();
			}

		}

	}

}
