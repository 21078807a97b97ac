package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.xk72.util.StringUtils;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

class ProxySettingsPanel$OptionsPanel extends SettingsPanel {
	private final JTextArea bypassDomains = new JTextArea(3, 20);

	final ProxySettingsPanel settingsPanel;

	ProxySettingsPanel$OptionsPanel(ProxySettingsPanel proxySettingsPanel) {
		super(BundleUtils.getString(Strings_.SETTINGS_PROXY_OPTIONS_NAME));
		settingsPanel = proxySettingsPanel;
		setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_OPTIONS_HELP));
		ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();
		bypassDomains.setText(StringUtils.join(proxyConfiguration.getBypassDomains()));
		add(new JLabel("Bypass Charles for these Hosts & Domains:"));
		UIUtils.styleTextComponent(bypassDomains);
		add(bypassDomains);
		add(FormUtils.createWideTextArea("Configures the browser or OS bypass proxy settings."));
	}

	@Override
	public boolean preSave() throws SettingsException {
		List<String> domains = StringUtils.split(bypassDomains.getText());
		boolean show = false;
		if (domains != null) {
			for (int i = 0; i < domains.size(); i++) {
				String domain = domains.get(i);
				String originalDomain = domain;
				int index = domain.indexOf("://");
				if (index != -1) {
					domain = domain.substring(index + 3);
				}
				index = domain.indexOf(':');
				if (index != -1) {
					domain = domain.substring(0, index);
				}
				index = domain.indexOf('/');
				if (index != -1) {
					domain = domain.substring(0, index);
				}
				for (int i1 = 0; i1 < domain.length(); i1++) {
					char c = domain.charAt(i1);
					if (!Character.isLetter(c) && !Character.isDigit(c) && c != '.' && c != '*' && c != '-') {
						throw new SettingsException("Invalid domain value '" + originalDomain + "'.");
					}
				}
				if (!domain.equals(originalDomain)) {
					if (domain.length() == 0) {
						throw new SettingsException("Invalid domain value '" + originalDomain + "'.");
					}
					show = true;
					domains.set(i, domain);
				}
			}
		}
		if (show) {
			ExtendedJOptionPane.showMessage(this, "One or more of the bypass values you supplied included " +
																						"unnecessary information such as a protocol or port number.  Charles has automatically " +
																						"corrected these values.", getTitle() + " Warning", JOptionPane.WARNING_MESSAGE);
			bypassDomains.setText(StringUtils.join(domains));
			// Aborting shows the user the corrected list first. A second save passes, since the
			// entries are now unchanged by stripping.
			return false;
		}
		return super.preSave();
	}

	@Override
	public boolean save() {
		ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();
		// Re-splits the text, so the corrections written back by preSave are what get stored.
		proxyConfiguration.setBypassDomains(StringUtils.split(bypassDomains.getText()));
		// Re-applies the system proxies so the new bypass list takes effect while running.
		return settingsPanel.applyProxyChanges();
	}
}
