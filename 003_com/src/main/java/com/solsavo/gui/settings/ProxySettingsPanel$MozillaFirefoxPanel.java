package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.ProxySettings;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.mozilla.MozillaProxySettings;

import java.awt.Color;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

class ProxySettingsPanel$MozillaFirefoxPanel extends ProxySettingsPanel$AbstractIntegrationPanel {
	private final JCheckBox manualProfile = new JCheckBox("Manually choose profile path");
	final JTextField profilePath = new JTextField();
	private final JButton chooseProfilePath = new JButton("Choose…");
	private final Color profilePathBackground;

	final ProxySettingsPanel settingsPanel;

	ProxySettingsPanel$MozillaFirefoxPanel(ProxySettingsPanel proxySettingsPanel) {
		super(proxySettingsPanel, BundleUtils.getString(Strings_.SETTINGS_PROXY_MOZILLA_NAME));
		settingsPanel = proxySettingsPanel;
		setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_MOZILLA_HELP));
		final ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();
		// Kept so updateProfilePathColor can restore the normal colour after flagging the path in
		// red.
		profilePathBackground = profilePath.getBackground();
		// A stored path means the manual profile was chosen. Null leaves the option off and the
		// field empty.
		if (proxyConfiguration.getFirefoxProfilePath() != null) {
			manualProfile.setSelected(true);
			profilePath.setText(proxyConfiguration.getFirefoxProfilePath());
		} else {
			manualProfile.setSelected(false);
		}
		manualProfile.addItemListener(proxySettingsPanel);
		chooseProfilePath.addActionListener(new FirefoxProfileBrowseListener(this));
		profilePath.getDocument().addDocumentListener(new FirefoxProfileDocumentListener(this));
		// Runs after the listeners are attached. The profile rows are added after init so they
		// appear below the shared checkboxes.
		init(proxyConfiguration.getMozillaFirefoxConfiguration(), MozillaProxySettings.isEnabled());
		add(manualProfile, "gapy u");
		add(profilePath, "split 2");
		add(chooseProfilePath, "grow 0");
		UIUtils.styleCheckBox(manualProfile);
		UIUtils.styleTextField(profilePath);
	}

	@Override
	public boolean save() {
		final ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();
		final boolean enabled = save(proxyConfiguration.getMozillaFirefoxConfiguration());
		// An unticked manual option stores null and discards any typed path.
		if (!manualProfile.isSelected()) {
			proxyConfiguration.setFirefoxProfilePath((String)null);
		} else {
			proxyConfiguration.setFirefoxProfilePath(profilePath.getText());
		}
		if (enabled) {
			// Firefox settings are applied through applyLinuxProxy, the same call
			// applyProxyChanges makes.
			ProxySettings.applyLinuxProxy();
		} else {
			MozillaProxySettings.disable();
		}
		return true;
	}

	/**
	 * Red when the manual option is on and the path holds no profiles. Otherwise the original
	 * background is restored.
	 */
	final void updateProfilePathColor() {
		if (manualProfile.isSelected()) {
			if (profilePath.getText() == null) {
				profilePath.setBackground(Color.red);
				return;
			}
			if (!MozillaProxySettings.hasProfilesIn(new File(profilePath.getText()))) {
				profilePath.setBackground(Color.red);
				return;
			}
		}
		profilePath.setBackground(profilePathBackground);
	}

	@Override
	public void updateForm() {
		super.updateForm();
		if (manualProfile.isSelected()) {
			profilePath.setEnabled(true);
			chooseProfilePath.setEnabled(true);
		} else {
			// Unticking clears the typed path, so re-ticking starts from an empty field.
			profilePath.setText(null);
			profilePath.setEnabled(false);
			chooseProfilePath.setEnabled(false);
		}
		updateProfilePathColor();
	}
}
