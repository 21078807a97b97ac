package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.gui.settings.AbstractSettingsFormPanel;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.xk72.common.net.util.AddressUtils;

import inet.ipaddr.HostName;
import inet.ipaddr.HostNameException;

import java.awt.Component;
import java.net.UnknownHostException;

import javax.swing.JLabel;
import javax.swing.JTextField;

import lombok.SneakyThrows;

class DNSSpoofingTool$MySettingsPanel$DNSSpoofFormPanel extends AbstractSettingsFormPanel<DnsSpoof> {

	private final DNSSpoofingTool$MySettingsPanel settingsPanel;
	private final JTextField sourceDomain = new JTextField(20);
	private final JTextField destAddress = new JTextField(20);

	private DnsSpoof dnsSpoof;

	DNSSpoofingTool$MySettingsPanel$DNSSpoofFormPanel(DNSSpoofingTool$MySettingsPanel settingsPanel, Component parent) {
		super("Edit DNS Spoof", parent);
		this.settingsPanel = settingsPanel;
		UIUtils.styleTextField(sourceDomain);
		UIUtils.styleTextField(destAddress);
		setLayout(FormUtils.createInsetLayout());
		add(new JLabel("Host name:"), "label");
		add(sourceDomain);
		add(new JLabel("Address:"), "label");
		add(destAddress);
		add(FormUtils.createTextArea("The target address can be a host name or an IP address.", 0), "skip, grow");
		setHelp(BundleUtils.getString(Strings_.TOOLS_DNSSPOOFING_EDITOR_HELP));
	}

	@Override
	public void setValue(DnsSpoof dnsSpoof) {
		this.dnsSpoof = dnsSpoof;
		sourceDomain.setText(dnsSpoof.getName());
		destAddress.setText(dnsSpoof.getAddress());
	}

	@Override
	public DnsSpoof getValue() {
		return dnsSpoof;
	}

	@Override
	@SneakyThrows
	public boolean preSave() {
		// An empty field is rejected, but whitespace-only text passes this test and falls to the
		// parser below. Each check throws on its first failure, so only one error is reported.
		if (sourceDomain.getText().length() == 0) {
			throw new SettingsException("Host Name", "A host name is required");
		} else {
			try {
				new HostName(sourceDomain.getText()).validate();
			} catch (HostNameException e) {
				throw new SettingsException("Host Name", "The host name \"" + sourceDomain.getText() + "\" is not valid. It should be a valid DNS name.");
			}
		}

		if (destAddress.getText().length() == 0) {
			throw new SettingsException("Address", "An address is required");
		} else {
			try {
				// The parsed value is discarded; the call only serves to reject text that fails
				// with UnknownHostException.
				AddressUtils.fromString(destAddress.getText());
			} catch (UnknownHostException e) {
				throw new SettingsException("Address", "The address \"" + destAddress.getText() + "\" is not valid. It should be a valid and resolvable DNS name or an IP address.");
			}
		}
		// Superclass checks run only after both fields pass.
		return super.preSave();
	}

	@Override
	public boolean save() {
		// Writes into the same object given to setValue and returned by getValue, so setValue must
		// run before save.
		dnsSpoof.setName(sourceDomain.getText());
		dnsSpoof.setAddress(destAddress.getText());
		return true;
	}

}
