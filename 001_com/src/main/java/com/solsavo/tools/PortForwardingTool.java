/*
 * Runs the port-forwarding tool. The configuration's active flag decides whether a
 * PortForwardingServerStarter is running. update reconciles the forwarder with that flag,
 * restarting it when already running, and notifies listeners of activation or deactivation.
 * activate flips the flag and then persists the config. getSettingsPanel builds a new settings
 * page on each call.
 */
package com.solsavo.tools;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.tools.lib.SettingsPanelTool;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

@Slf4j
public class PortForwardingTool extends SettingsPanelTool
{
	/**
	 * Column types for the settings table, in order: protocol, start port, end port, remote host,
	 * remote port.
	 */
	static final Class<?> COLUMN_CLASSES[] =
	{ String.class,
			Integer.class,
			Integer.class,
			String.class,
			Integer.class
	};

	private final PortForwardingServerStarter forwarder = new PortForwardingServerStarter(this);

	public PortForwardingTool()
	{
		super(BundleUtils.Bundle.getString(Strings_.TOOLS_PORTFORWARDING_NAME));
	}

	@Override
	public boolean isActive()
	{
		// Reports whether the forwarder is actually running, not the configuration flag.
		return forwarder.isActive();
	}

	@Override
	public boolean isSupportsActivate()
	{
		return true;
	}

	@Override
	public boolean isActivatable()
	{
		// Only activatable when at least one forwarding is configured.
		return !((PortForwardingConfiguration) getConfiguration()).getPortForwardings().isEmpty();
	}

	@Override
	public void activate(boolean active)
	{
		PortForwardingConfiguration configuration = (PortForwardingConfiguration) getConfiguration();
		// An unchanged flag does nothing, so the forwarder is not restarted and the config is not
		// saved again.
		if (configuration.getActive() != active)
		{
			configuration.setActive(active);
			update();
			context.saveConfig();
		}
	}

	@Override
	public void update()
	{
		if (((PortForwardingConfiguration) getConfiguration()).getActive())
		{
			// A running forwarder is unbound before starting again, so configuration changes take
			// effect. An unbind failure is only logged and start still runs.
			if (isActive())
			{
				try
				{
					forwarder.unbind();
				}
				catch (IOException ioex)
				{
					log.warn(ioex.toString(), ioex);
				}
				try
				{
					// Waits one second after unbinding before restarting. An interrupt ends the
					// wait early and is ignored.
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{

				}
			}
			forwarder.start();
			notifyActivated();
		}
		else
		{
			// Unbinds only if running; listeners are told of deactivation either way.
			if (isActive())
			{
				try
				{
					forwarder.unbind();
				}
				catch (IOException ioex)
				{
					log.warn(ioex.toString(), ioex);
				}
			}
			notifyDeactivated();
		}
	}

	@Override
	public @NonNull Class<? extends ConfigInitializer> getConfigurationClass()
	{
		return PortForwardingConfiguration.class;
	}

	@Override
	public SettingsPanel getSettingsPanel()
	{
		return new PortForwardingTool$MySettingsPanel(this, getName());
	}

	@Override
	public boolean hasSettingsPanel()
	{
		return true;
	}

}
