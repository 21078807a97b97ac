/*
 * Firefox integration panel that adds an optional, manually chosen profile path below the shared
 * checkboxes. A non-null stored path means manual mode: the constructor ticks manualProfile and
 * shows the path, and save writes either the text or null back. Toggling manualProfile makes the
 * owner refresh. That refresh runs updateForm here, which clears and disables the path when
 * unticked, then calls validateProfilePath to colour the field red when the profile is not usable.
 * On save the proxy is switched on through SystemProxyManager's Linux routine or off through
 * MozillaProxySettings.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.SystemProxyManager;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.mozilla.MozillaProxySettings;

import java.awt.Color;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

class MozillaFirefoxPanel extends AbstractIntegrationPanel
{

	private final JCheckBox manualProfile;
	final JTextField profilePath;
	private final JButton chooseProfilePath;

	/**
	 * Captured right after the field is created, before styleTextField runs, so
	 * validateProfilePath can restore it after marking the field red.
	 */
	private final Color profilePathBackground;

/*-----------------------------------------------------------------------
	MozillaFirefoxPanel
-----------------------------------------------------------------------*/

	MozillaFirefoxPanel(ProxySettingsPanel proxySettingsPanel)
	{
		super(proxySettingsPanel, BundleUtils.getString(Strings_.SETTINGS_PROXY_MOZILLA_NAME));

		// configure panel
		setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_MOZILLA_HELP));

		// fields
		manualProfile = new JCheckBox("Manually choose profile path");
		profilePath = new JTextField();
		chooseProfilePath = new JButton("Choose…");

		// get proxy configuration
		ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();

		// preserve default background
		profilePathBackground = profilePath.getBackground();

		// set fields
		if (proxyConfiguration.getProfilePath() != null)
		{
			manualProfile.setSelected(true);
			profilePath.setText(proxyConfiguration.getProfilePath());
		}
		else
			manualProfile.setSelected(false);
		// Ticking or unticking manual mode triggers the owner's refreshForms, which reaches
		// updateForm below.
		manualProfile.addItemListener(proxySettingsPanel);
		chooseProfilePath.addActionListener(new ProfileChooserListener(this, proxySettingsPanel));
		profilePath.getDocument().addDocumentListener(new ProfilePathDocumentListener(this, proxySettingsPanel));

		// init runs after the profile widgets exist but before they are added, so the shared
		// checkbox block sits above the profile row in the layout.
		init(proxyConfiguration.getFirefoxConfig(),
				MozillaProxySettings.isEnabled());

		// layout components
		add(manualProfile, "gapy u");
		// "split 2" puts the path field and the Choose button in one cell; "grow 0" keeps the
		// button at its natural width.
		add(profilePath, "split 2");
		add(chooseProfilePath, "grow 0");

		// styling
		UIUtils.styleCheckBox(manualProfile);
		UIUtils.styleTextField(profilePath);
	}

	/*-----------------------------------------------------------------------
	 *-----------------------------------------------------------------------
			OVERRIDES
	 *-----------------------------------------------------------------------
	-----------------------------------------------------------------------*/

/*...........................................................................
 PUBLIC
	save
...........................................................................*/

	@Override
	public boolean save()
	{
		// local variables
		ProxyConfiguration proxyConfiguration;

		// get the proxy configuration
		proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();

		// save
		boolean enableSystemProxy = save(proxyConfiguration.getFirefoxConfig());
		// Storing null when unticked is what the constructor reads back as manual mode off. A
		// ticked box with empty text passes the empty string, which is not null.
		if (!manualProfile.isSelected())
			proxyConfiguration.setProfilePath((String) null);
		else
			proxyConfiguration.setProfilePath(profilePath.getText());

		// now actually activate or deactivate the settings in Firefox
		if (enableSystemProxy)
		{
			// Enabling goes through the shared SystemProxyManager Linux routine, while disabling
			// calls MozillaProxySettings directly.
			SystemProxyManager.enableLinuxProxy();
		}
		else
		{
			MozillaProxySettings.disable();
		}

		// OK
		return true;
	}

/*-----------------------------------------------------------------------
	validateProfilePath()
-----------------------------------------------------------------------*/

	final void validateProfilePath()
	{
		if (manualProfile.isSelected())
		{
			// Red marks a path that is missing or that isProfileUsable rejects. It is only a
			// visual cue; save does not check it.
			if (profilePath.getText() == null)
				profilePath.setBackground(Color.red);
			else if (!MozillaProxySettings.isProfileUsable(new File(profilePath.getText())))
				profilePath.setBackground(Color.red);

			else profilePath.setBackground(profilePathBackground);
		}
		else profilePath.setBackground(profilePathBackground);
	}

	/*-----------------------------------------------------------------------
	 *-----------------------------------------------------------------------
			PUBLIC
	 *-----------------------------------------------------------------------
	-----------------------------------------------------------------------*/

/*...........................................................................
 PUBLIC
	updateForm()
...........................................................................*/

	@Override
	public void updateForm()
	{
		// superclass
		super.updateForm();

		// profilePath
		if (manualProfile.isSelected())
		{
			profilePath.setEnabled(true);
			chooseProfilePath.setEnabled(true);
		}
		else
		{
			// Clearing the text means a later re-tick starts from an empty field rather than the
			// stored path, since only the constructor loads that path.
			profilePath.setText(null);
			profilePath.setEnabled(false);
			chooseProfilePath.setEnabled(false);
		}

		// validate
		validateProfilePath();
	}

}
