/*
 * Integration panel for the Windows system proxy. It loads the Windows section of the proxy
 * configuration, ticks proxyEnabled from the live WindowsProxyManager state, and on save either
 * enables the Windows proxy through SystemProxyManager or disables it through WindowsProxyManager.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.SystemProxyManager;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.windows.WindowsProxyManager;

class WindowsPanel extends AbstractIntegrationPanel
{

/*-----------------------------------------------------------------------
	WindowsPanel
-----------------------------------------------------------------------*/

	WindowsPanel(ProxySettingsPanel proxySettingsPanel)
	{
		super(proxySettingsPanel, BundleUtils.getString(Strings_.SETTINGS_PROXY_WINDOWS_NAME));

		// set fields
		setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_WINDOWS_HELP));
		// Unlike the macOS panel, neither this call nor save checks availability; the owner lists
		// this panel only when WindowsProxyManager is available.
		init(ctx.getConfiguration().getProxyConfiguration().getWindowsConfig(),
				WindowsProxyManager.isEnabled());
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

		// call superclass's save() method
		if (save(proxyConfiguration.getWindowsConfig()))
			SystemProxyManager.enableWindowsProxy();
		else
			WindowsProxyManager.disable();

		// OK
		return true;
	}

}
