/*
 * Integration panel for the macOS system proxy, showing it as on only when the macOS manager is
 * available and reports it enabled.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.SystemProxyManager;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.macos.MacOSManager;

class MacOSXPanel extends AbstractIntegrationPanel
{

/*-----------------------------------------------------------------------
	MacOSXPanel
-----------------------------------------------------------------------*/

	MacOSXPanel(ProxySettingsPanel proxySettingsPanel)
	{
		// The bundle name labels the checkboxes built by the superclass. init then seeds
		// proxyEnabled with false whenever MacOSManager is unavailable.
		super(proxySettingsPanel, BundleUtils.getString(Strings_.SETTINGS_PROXY_MACOSX_NAME));

		// set fields
		init(
				ctx.getConfiguration().getProxyConfiguration().getMacOSConfig(),
				MacOSManager.isAvailable() ? MacOSManager.getInstance().isEnabled() : false);

		// set help
		setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_MACOSX_HELP));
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

		// set help
		setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_MACOSX_HELP));

		// call superclass's save() method
		boolean enableSystemProxy = save(proxyConfiguration.getMacOSConfig());
		// The system is touched only when the macOS manager is available. The else pairs with the
		// inner if, so on an unavailable system nothing is enabled or disabled. The configuration
		// was still saved above, and true is returned either way.
		if (MacOSManager.isAvailable())
			if (enableSystemProxy)
				SystemProxyManager.enableMacProxy();
			else
				MacOSManager.getInstance().disable();

		// OK
		return true;
	}

}
