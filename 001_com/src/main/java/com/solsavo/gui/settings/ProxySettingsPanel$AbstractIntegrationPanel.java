/*
 * Base for the per-platform proxy integration panels. The constructor builds four checkboxes
 * labelled with the panel name, and the subclass constructor must then call init, which fills them
 * through configure and lays them out. Ticking proxyEnabled notifies the owning
 * ProxySettingsPanel, whose refresh calls updateForm here to enable or grey out the HTTP and SOCKS
 * choices. On save the subclass passes its IntegrationConfiguration to save, which writes the
 * choices back and returns whether the user wants the proxy on; the subclass then switches the
 * platform proxy to match. Both save and updateForm read the owner's SOCKS checkbox through
 * proxiesPanel.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.IntegrationConfiguration;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

abstract class AbstractIntegrationPanel extends SettingsPanel
{

	/**
	 * Master switch: its state is what save returns, and it gates both transport choices in
	 * updateForm.
	 */
	protected JCheckBox proxyEnabled;
	/**
	 * The HTTP and SOCKS choices are protected so that ProxiesPanel's static helpers can set them
	 * directly.
	 */
	protected JCheckBox useHTTPProxy;
	protected JCheckBox useSOCKSProxy;
	protected JCheckBox enableProxyAtStartup;

	// owning settings panel, notified of form changes
	final ProxySettingsPanel proxySettingsPanel;

/*...........................................................................
	 AbstractIntegrationPanel
	
...........................................................................*/

	AbstractIntegrationPanel(ProxySettingsPanel proxySettingsPanel, String name)
	{
		super(name);
		// Assigned before init can run, because init registers this owner as the item listener on
		// proxyEnabled.
		this.proxySettingsPanel = proxySettingsPanel;

		// fields
		proxyEnabled = new JCheckBox("Enable " + name + " proxy");
		useHTTPProxy = new JCheckBox("Use HTTP proxy");
		useSOCKSProxy = new JCheckBox("Use SOCKS proxy");
		enableProxyAtStartup = new JCheckBox(
				"Enable " + name + " proxy on launch");
	}

	/*-----------------------------------------------------------------------
	 *-----------------------------------------------------------------------
			PROTECTED INTERFACE
	 *-----------------------------------------------------------------------
	-----------------------------------------------------------------------*/

/*...........................................................................
 PROTECTED
	init
...........................................................................*/

	protected void init(
			IntegrationConfiguration integrationConfiguration,
			boolean proxyActuallyEnabled)
	{
		// local variables
		JPanel panel;

		// configure fields
		configure(integrationConfiguration, proxyActuallyEnabled);

		// listeners
		proxyEnabled.addItemListener(proxySettingsPanel);

		// main panel
		panel = new JPanel(FormUtils.createCenteredLayout());
		// Each checkbox is styled right after it is added; the "gap i" constraint indents the HTTP
		// and SOCKS rows under the master switch.
		panel.add(proxyEnabled, "skip");
		UIUtils.styleCheckBox(proxyEnabled);
		panel.add(useHTTPProxy, "gap i, skip");
		UIUtils.styleCheckBox(useHTTPProxy);
		panel.add(useSOCKSProxy, "gap i, skip");
		UIUtils.styleCheckBox(useSOCKSProxy);
		panel.add(enableProxyAtStartup, "skip");
		UIUtils.styleCheckBox(enableProxyAtStartup);

		// add to content panel
		add(panel);
	}

/*...........................................................................
 PROTECTED
	configure
...........................................................................*/

	protected void configure(
			IntegrationConfiguration integrationConfiguration,
			boolean proxyActuallyEnabled)
	{
		// set fields
		proxyEnabled.setSelected(proxyActuallyEnabled);
		// Unlike proxyEnabled, which shows the live state passed in by the caller, these three
		// come from the saved configuration, so the two can disagree.
		useHTTPProxy.setSelected(integrationConfiguration.getUseHttp());
		useSOCKSProxy.setSelected(integrationConfiguration.getUseSocks());
		enableProxyAtStartup.setSelected(
				integrationConfiguration.getEnableAtStartup());
	}

/*...........................................................................
 PROTECTED
	save
...........................................................................*/

	protected boolean save(
			IntegrationConfiguration integrationConfiguration)
	{
		// get fields
		integrationConfiguration.setUseHttp(useHTTPProxy.isSelected());
		integrationConfiguration.setUseSocks(useSOCKSProxy.isSelected());
		// When the global SOCKS proxy is off, a SOCKS choice is replaced by HTTP in the stored
		// configuration only, and the checkboxes keep showing SOCKS. Example: SOCKS unticked on
		// the Proxies panel and Use SOCKS ticked here saves useSocks=false, useHttp=true.
		if (!proxySettingsPanel.proxiesPanel.enableSOCKSProxy.isSelected() &&
				integrationConfiguration.getUseSocks())
		{
			integrationConfiguration.setUseSocks(false);
			integrationConfiguration.setUseHttp(true);
		}
		integrationConfiguration.setEnableAtStartup(enableProxyAtStartup.isSelected());

		// return
		return proxyEnabled.isSelected();
	}

	/*-----------------------------------------------------------------------
	 *-----------------------------------------------------------------------
			PUBLIC INTERFACE
	 *-----------------------------------------------------------------------
	-----------------------------------------------------------------------*/

/*...........................................................................
 PUBLIC
	updateForm()
...........................................................................*/

public void updateForm()
{
	// enable/disable components
	useHTTPProxy.setEnabled(proxyEnabled.isSelected());
	// SOCKS stays greyed out unless this panel's proxy and the Proxies panel's SOCKS proxy are
	// both ticked, while HTTP depends only on the master switch. The owner re-runs this on each
	// checkbox change, so it tracks both.
	useSOCKSProxy.setEnabled(
			proxyEnabled.isSelected() && proxySettingsPanel.proxiesPanel.enableSOCKSProxy.isSelected());
}

}
