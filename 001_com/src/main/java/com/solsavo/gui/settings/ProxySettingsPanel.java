/*
 * Groups the proxy settings sub panels and acts as their shared listener: every item or action
 * event they report re-runs updateForm on the Proxies, Windows, macOS and Firefox panels, keeping
 * enabled states consistent across them. All five sub panels are built as field initializers, so
 * each receives this owner before the constructor body runs its first refresh. getPanels decides
 * which panels are shown. applySystemProxy is the shared step that the Proxies and Options panels
 * return from save.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.SystemProxyManager;
import com.solsavo.macos.MacOSManager;
import com.solsavo.mozilla.MozillaProxySettings;
import com.solsavo.windows.WindowsProxyManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

/*...........................................................................

	ProxySettingsPanel
	----------------
	The Proxy settings panel.

	It comprises five sub panels:
		- Proxies
		- Options
		- Windows
		- MacOSX
		- Mozilla Firefox

...........................................................................*/

public class ProxySettingsPanel implements ActionListener, ItemListener
{

	// sub panels
	final ProxiesPanel proxiesPanel = new ProxiesPanel(this);
	/**
	 * The options panel takes no owner reference, and refreshForms does not refresh it.
	 */
	private final OptionsPanel optionsPanel = new OptionsPanel();
	/**
	 * Built on every platform, even where getPanels later hides them; refreshForms updates all
	 * three regardless.
	 */
	final WindowsPanel windowsPanel = new WindowsPanel(this);
	final MacOSXPanel macOSXPanel = new MacOSXPanel(this);
	final MozillaFirefoxPanel mozillaFirefoxPanel = new MozillaFirefoxPanel(this);

	/*-----------------------------------------------------------------------
	 *-----------------------------------------------------------------------
			PUBLIC INTERFACE
	 *-----------------------------------------------------------------------
	-----------------------------------------------------------------------*/

/*...........................................................................
 PUBLIC
	getPanels()
...........................................................................*/

	public final SettingsPanel[] getPanels()
	{
		List panelList;

		panelList = new ArrayList();

		// general
		panelList.add(proxiesPanel);
		// The Proxies and Options panels are always listed; the three integration panels follow in
		// this order, each only where its platform support reports it is available.
		panelList.add(optionsPanel);

		// Windows
		if (WindowsProxyManager.isAvailable())
			panelList.add(windowsPanel);

		// MacOSX
		if (MacOSManager.isAvailable()) panelList.add(macOSXPanel);

		// Mozilla
		if (MozillaProxySettings.isAvailable())
			panelList.add(mozillaFirefoxPanel);

		// return
		return (SettingsPanel[]) panelList.toArray(new SettingsPanel[panelList.size()]);
	}

/*-----------------------------------------------------------------------
	ProxySettingsPanel()
-----------------------------------------------------------------------*/

	public ProxySettingsPanel()
	{
		// initialize form
		refreshForms();
	}

	/*-----------------------------------------------------------------------
	 *-----------------------------------------------------------------------
			PRIVATE INTERFACE
	 *-----------------------------------------------------------------------
	-----------------------------------------------------------------------*/

/*...........................................................................
 PRIVATE
	refreshForms()
...........................................................................*/

	private void refreshForms()
	{
		// Runs at construction and on every item or action event, whichever box fired it and
		// whether it was ticked or unticked.
		proxiesPanel.updateForm();
		windowsPanel.updateForm();
		macOSXPanel.updateForm();
		mozillaFirefoxPanel.updateForm();
	}

	/*-----------------------------------------------------------------------
	 *-----------------------------------------------------------------------
			ITEMLISTENER INTERFACE IMPLEMENTATION
	 *-----------------------------------------------------------------------
	-----------------------------------------------------------------------*/

/*...........................................................................
 PUBLIC
	itemStateChanged()
...........................................................................*/

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// refresh forms
		refreshForms();
	}

	/*-----------------------------------------------------------------------
	 *-----------------------------------------------------------------------
			ACTIONLISTENER INTERFACE IMPLEMENTATION
	 *-----------------------------------------------------------------------
	-----------------------------------------------------------------------*/

/*...........................................................................
 PUBLIC
	actionPerformed()
...........................................................................*/

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// refresh forms
		refreshForms();
	}

	/**
	 * Re-applies the system proxy on all three platforms, but only when the proxy manager is
	 * enabled and at least one of its HTTP or SOCKS ports is assigned, -1 meaning none.
	 */
	protected static boolean applySystemProxy()
	{
		// local variables
		int httpPort, socksPort;
		boolean enabled;

		// Get system proxy
		if ((enabled = CharlesContext
				.getInstance()
				.getProxyManager()
				.isEnabled()))
		{
			// Get http and socks port
			httpPort = CharlesContext
					.getInstance()
					.getProxyManager()
					.getHttpPort();
			socksPort = CharlesContext
					.getInstance()
					.getProxyManager()
					.getSocksPort();


			// Windows / Mac / Linux
			if (httpPort != -1 || socksPort != -1)

			{
				// No platform check is made here; all three enable calls run each time.
				SystemProxyManager.enableWindowsProxy();
				SystemProxyManager.enableMacProxy();
				SystemProxyManager.enableLinuxProxy();
			}
		}

		// Returns the proxy manager's enabled state, not whether anything was applied. The Proxies
		// and Options saves therefore report false while the proxy is off, even though their
		// configuration was already written.
		return enabled;
	}

}
