/*
 * Provides the edit form for a single port-forwarding row in the settings table. setValue copies a
 * HostPortSpec into the widgets. preSave rejects unparsable or missing input, and save then writes
 * the widget values back into the same object that getValue returns. The spec's fields are reused:
 * path holds the remote host, weight the remote port, and host the optional local listen address.
 */
package com.solsavo.tools;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.lib.EnableAwareJLabel;
import com.solsavo.gui.settings.AbstractSettingsFormPanel;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class PortForwardingTool$MySettingsPanel$PortForwardingFormPanel extends AbstractSettingsFormPanel<HostPortSpec>
{
	private final JComboBox<String> type = new JComboBox<>();
	final JTextField sourceAddress;
	private final JTextField sourcePort;
	private final JTextField endPort;
	private final JTextField destHost;
	private final JTextField destPort;
	final JCheckBox sourceAddressEnabled;
	private HostPortSpec portForwarding;
	final PortForwardingTool$MySettingsPanel settingsPanel;

	PortForwardingTool$MySettingsPanel$PortForwardingFormPanel(final PortForwardingTool$MySettingsPanel settingsPanel, Component c)
	{
		this.settingsPanel = settingsPanel;
		super("Edit Port Forwarding", c);

		type.addItem("TCP");
		type.addItem("UDP");
		sourcePort = new JTextField(6);
		endPort = new JTextField(6);
		destPort = new JTextField(6);
		destHost = new JTextField(20);
		sourceAddressEnabled = new JCheckBox("Listen on a specific address:");

		sourceAddress = new JTextField(20);
		// Starts disabled. The item listener registered on the checkbox below receives both this
		// form and the settings panel.
		sourceAddress.setEnabled(false);

		UIUtils.styleTextField(sourcePort);
		UIUtils.styleTextField(endPort);
		UIUtils.styleTextField(destPort);
		UIUtils.styleTextField(destHost);
		UIUtils.styleCheckBox(sourceAddressEnabled);
		UIUtils.styleTextField(sourceAddress);

		sourceAddressEnabled.addItemListener(new PortForwardingTool$MySettingsPanel$PortForwardingFormPanel$SourceAddressToggleListener2(this, settingsPanel));

		JPanel panel = new JPanel(FormUtils.createCenteredLayout());
		panel.add(new JLabel("Protocol:"));
		panel.add(type, "grow 0");
		panel.add(new JLabel("Start port:"));
		panel.add(sourcePort, "split 3");
		panel.add(new JLabel("End port:"), "label");
		panel.add(endPort);
		panel.add(new JLabel("Remote host:"));
		panel.add(destHost);
		panel.add(new JLabel("Remote port:"));
		panel.add(destPort, "grow 0");
		panel.add(sourceAddressEnabled, "skip");
		panel.add(new EnableAwareJLabel("Local address:", sourceAddress), "gapx indent");
		panel.add(sourceAddress);
		add(panel);
		setHelp(BundleUtils.Bundle.getString(Strings_.TOOLS_PORTFORWARDING_EDITOR_HELP));
	}

	@Override
	public void setValue(HostPortSpec value)
	{
		// Keeps a reference to the given spec, so save later changes that same object in place
		// rather than producing a new one.
		portForwarding = value;
		type.setSelectedItem(portForwarding.getProtocol());
		// A null start port, end port or remote port shows as an empty field.
		sourcePort.setText(portForwarding.getPort() != null ? portForwarding.getPort().toString() : null);
		endPort.setText(portForwarding.getEndPort() != null ? portForwarding.getEndPort().toString() : null);
		destHost.setText(portForwarding.getPath());
		destPort.setText(portForwarding.getWeight() != null ? portForwarding.getWeight().toString() : null);
		sourceAddress.setText(portForwarding.getHost());
		// The checkbox is ticked exactly when the spec has a non-null listen host.
		sourceAddressEnabled.setSelected(portForwarding.getHost() != null);
	}

	@Override
	public HostPortSpec getValue()
	{
		return portForwarding;
	}

	@Override
	public boolean preSave() throws SettingsException
	{
		try
		{
			// Only checks that the text parses as an int; the result is discarded and save parses
			// it again. Empty text fails here with the parser's message.
			Integer.parseInt(sourcePort.getText());
		}
		catch (Exception ex)
		{
			throw new SettingsException("Start Port", ex.getMessage());
		}
		// The end port is optional, so an empty field skips this check.
		if (endPort.getText().length() > 0)
		{
			try
			{
				Integer.parseInt(endPort.getText());
			}
			catch (Exception ex)
			{
				throw new SettingsException("End Port", ex.getMessage());
			}
		}
		// Only an empty remote host is rejected; the text is not trimmed first.
		if (destHost.getText().length() == 0)
		{
			throw new SettingsException("Remote Host", "A remote host is required");
		}
		try
		{
			Integer.parseInt(destPort.getText());
		}
		catch (Exception ex)
		{
			throw new SettingsException("Remote Port", ex.getMessage());
		}

		return super.preSave();
	}

	@Override
	public boolean save()
	{
		// Relies on preSave having passed. Otherwise the Integer.valueOf calls below throw
		// NumberFormatException.
		portForwarding.setProtocol((String) type.getSelectedItem());
		portForwarding.setPort(Integer.valueOf(sourcePort.getText()));
		if (endPort.getText().length() > 0)
		{
			portForwarding.setEndPort(Integer.valueOf(endPort.getText()));
		}
		else
		{
			// An empty end port clears any value stored earlier.
			portForwarding.setEndPort((Integer)null);
		}
		portForwarding.setPath(destHost.getText());
		portForwarding.setWeight(Integer.valueOf(destPort.getText()));
		// A ticked checkbox with an empty address field stores a null host, the same as an
		// unticked one.
		String sourceHost = sourceAddressEnabled.isSelected() ? sourceAddress.getText() : null;
		if (sourceHost != null && sourceHost.length() > 0)
		{
			portForwarding.setHost(sourceHost);
		}
		else
		{
			portForwarding.setHost((String)null);
		}

		return true;
	}
}
