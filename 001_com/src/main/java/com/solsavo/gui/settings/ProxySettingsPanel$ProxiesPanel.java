/*
 * Settings panel for the local HTTP and SOCKS proxy listeners: ports (fixed or dynamic), HTTP/2,
 * transparent proxying, and a port list for HTTP proxying over SOCKS. loadConfig fills the form
 * once from ProxyConfiguration. updateForm, run by the owner on every checkbox event, enables
 * controls according to their dependencies and keeps the port fields in step with the dynamic-port
 * boxes. preSave validates the ports and the port list; save then writes every field back, parses
 * the list again, and returns the owner's applySystemProxy result. The integration panels also
 * read enableSOCKSProxy.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;

import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class ProxiesPanel extends SettingsPanel
{

	/**
	 * Package-visible because the integration panels read it to force HTTP and to grey out their
	 * SOCKS choice.
	 */
	final JCheckBox enableSOCKSProxy;
	private final JCheckBox dynamicHTTPPort;
	private final JCheckBox dynamicSOCKSPort;
	private final JCheckBox socksTransparentHTTPProxying;
	private final JCheckBox defaultSocksTransparentHTTPProxyPorts;
	private final JCheckBox transparentProxy;
	private final JCheckBox supportsH2;
	private final JTextField httpProxyPort;
	private final JTextField socksProxyPort;
	private final JTextField socksTransparentHTTPProxyPorts;

	/**
	 * True once the port field holds the profile port, so refreshPortField leaves it alone and
	 * user edits survive later refreshes. It is reset to false while the port is dynamic.
	 */
	private boolean initedStaticHTTPPort;
	private boolean initedStaticSOCKSPort;

	// owning settings panel, notified of form changes
	final ProxySettingsPanel proxySettingsPanel;

/*-----------------------------------------------------------------------
	ProxiesPanel()
-----------------------------------------------------------------------*/

	ProxiesPanel(ProxySettingsPanel proxySettingsPanel)
	{
		super(BundleUtils.getString(Strings_.SETTINGS_PROXY_PROXIES_NAME));
		// Assigned before loadConfig, because initPortField registers this owner on the
		// dynamic-port boxes.
		this.proxySettingsPanel = proxySettingsPanel;

		// fields
		enableSOCKSProxy = new JCheckBox("Enable SOCKS proxy");
		dynamicHTTPPort = new JCheckBox("Use a dynamic port");
		dynamicSOCKSPort = new JCheckBox("Use a dynamic port");
		socksTransparentHTTPProxying = new JCheckBox("Enable HTTP proxying over SOCKS");
		defaultSocksTransparentHTTPProxyPorts = new JCheckBox(
				"Include default HTTP ports (80, 443, 8080, 8443)");
		supportsH2 = new JCheckBox("Support HTTP/2");
		transparentProxy = new JCheckBox("Enable transparent HTTP proxying");
		httpProxyPort = new JTextField(4);
		socksProxyPort = new JTextField(4);
		socksTransparentHTTPProxyPorts = new JTextField(20);

		// configure panel
		setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_PROXIES_HELP));

		// get proxy configuration
		ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();

		// set fields
		loadConfig(proxyConfiguration);
		// These two boxes change what other controls allow, so each toggle asks the owner to
		// refresh every form.
		enableSOCKSProxy.addItemListener(proxySettingsPanel);
		socksTransparentHTTPProxying.addItemListener(proxySettingsPanel);

		// buttons
		JButton restore = new JButton("Restore Defaults");
		JButton httpMode = new JButton("HTTP Proxy Mode");
		JButton socksMode = new JButton("SOCKS Proxy Mode");

		// add to content panel
		JPanel panel = null;

		restore.addActionListener(new RestoreDefaultsListener(this, proxySettingsPanel));

		httpMode.addActionListener(new HttpModeListener(this, proxySettingsPanel));

		socksMode.addActionListener(new SocksModeListener(this, proxySettingsPanel));

		// HTTP
		UIUtils.styleTextField(httpProxyPort);
		UIUtils.styleTextField(socksProxyPort);
		UIUtils.styleTextField(socksTransparentHTTPProxyPorts);

		panel = new JPanel(FormUtils.createInsetLayout());
		UIUtils.setGroupBoxTitle(panel, "HTTP Proxy");
		panel.add(new com.solsavo.gui.lib.EnableAwareJLabel("Port:", httpProxyPort), "label, grow 0, split 3");
		panel.add(httpProxyPort);
		panel.add(dynamicHTTPPort, "grow 0");
		UIUtils.styleCheckBox(dynamicHTTPPort);
		panel.add(supportsH2, "grow 0, split 2");
		UIUtils.styleCheckBox(supportsH2);
		panel.add(transparentProxy, "span");
		UIUtils.styleCheckBox(transparentProxy);
		add(panel);

		// SOCKS
		panel = new JPanel(FormUtils.createInsetLayout());
		UIUtils.setGroupBoxTitle(panel, "SOCKS Proxy");
		panel.add(enableSOCKSProxy);
		UIUtils.styleCheckBox(enableSOCKSProxy);
		panel.add(new com.solsavo.gui.lib.EnableAwareJLabel("Port:", socksProxyPort), "label, grow 0, split 3");
		panel.add(socksProxyPort);
		panel.add(dynamicSOCKSPort, "grow 0");
		UIUtils.styleCheckBox(dynamicSOCKSPort);
		panel.add(socksTransparentHTTPProxying);
		UIUtils.styleCheckBox(socksTransparentHTTPProxying);
		panel.add(defaultSocksTransparentHTTPProxyPorts, "gap i");
		UIUtils.styleCheckBox(defaultSocksTransparentHTTPProxyPorts);
		panel.add(new com.solsavo.gui.lib.EnableAwareJLabel("Ports:", socksTransparentHTTPProxyPorts),
				"gap i, label, grow 0, split 2");
		panel.add(socksTransparentHTTPProxyPorts);
		add(panel);

		// buttons
		panel = new JPanel(new MigLayout("center, ins 0"));
		panel.add(restore, "grow 0, split 3, wmin button");
		panel.add(httpMode, "grow 0, wmin button");
		panel.add(socksMode, "grow 0, wmin button");
		add(panel);
	}

/*-----------------------------------------------------------------------
	loadConfig
-----------------------------------------------------------------------*/

	private void loadConfig(ProxyConfiguration proxyConfiguration)
	{
		transparentProxy.setSelected(proxyConfiguration.isTransparentProxy());
		supportsH2.setSelected(proxyConfiguration.isSupportsH2());
		enableSOCKSProxy.setSelected(proxyConfiguration.isEnableSocksProxy());

		// port values
		initedStaticHTTPPort = initPortField(httpProxyPort,
				proxyConfiguration.getHttpPort(),
				ctx.getProxyManager().getHttpPort(),
				dynamicHTTPPort, proxyConfiguration.isDynamicHttpPort());
		// As with the HTTP port above, the result records whether the static profile port went
		// into the field and seeds the matching flag.
		initedStaticSOCKSPort = initPortField(socksProxyPort,
				proxyConfiguration.getSocksPort(),
				ctx.getProxyManager().getSocksPort(),
				dynamicSOCKSPort, proxyConfiguration.isDynamicSocksPort());
		socksTransparentHTTPProxying.setSelected(
				proxyConfiguration.isSocksTransparentHttpProxying());
		defaultSocksTransparentHTTPProxyPorts.setSelected(
				proxyConfiguration.isDefaultSocksTransparentPorts());

		// socks transparent proxying ports
		StringBuilder socksPortRanges = new StringBuilder();
		// Single ports come first, then ranges, all joined by ", ". Example: ports [80, 443] and
		// ranges [8000, 8100] give "80, 443, 8000-8100".
		if (proxyConfiguration.getSocksTransparentPorts() != null)
		{
			for (int ndx : proxyConfiguration.getSocksTransparentPorts())
			{
				if (socksPortRanges.length() > 0)
				{
					socksPortRanges.append(", ");
				}
				socksPortRanges.append(ndx);
			}
		}
		if (proxyConfiguration.getSocksTransparentPortRanges() != null)
		{
			int[] ranges = proxyConfiguration.getSocksTransparentPortRanges();

			// Ranges are stored flat as (low, high) pairs, so each step reads the pair ending at
			// odd index ndx; a trailing unpaired value would be skipped.
			for (int ndx = 1; ndx < ranges.length; ndx += 2)
			{
				if (socksPortRanges.length() > 0)
				{
					socksPortRanges.append(", ");
				}
				socksPortRanges.append(ranges[ndx - 1]).append("-").append(ranges[ndx]);
			}
		}
		socksTransparentHTTPProxyPorts.setText(socksPortRanges.toString());
	}

/*-----------------------------------------------------------------------
	selectHttpProxy
-----------------------------------------------------------------------*/

	private static void selectHttpProxy(AbstractIntegrationPanel panel)
	{
		// Makes HTTP the only transport for the given integration panel.
		panel.useHTTPProxy.setSelected(true);
		panel.useSOCKSProxy.setSelected(false);
	}

/*-----------------------------------------------------------------------
	selectSocksProxy
-----------------------------------------------------------------------*/

	static void selectSocksProxy(AbstractIntegrationPanel panel)
	{
		// The mirror of selectHttpProxy, leaving SOCKS as the only transport; package-visible,
		// unlike its HTTP counterpart.
		panel.useHTTPProxy.setSelected(false);
		panel.useSOCKSProxy.setSelected(true);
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
		// local variables
		ProxyConfiguration proxyConfiguration;

		// enable/disable sub components
		httpProxyPort.setEnabled(!dynamicHTTPPort.isSelected());

		// Every SOCKS control needs the SOCKS proxy ticked, and the two transparent-port controls
		// below also need HTTP proxying over SOCKS.
		dynamicSOCKSPort.setEnabled(enableSOCKSProxy.isSelected());
		socksProxyPort.setEnabled(enableSOCKSProxy.isSelected() && !dynamicSOCKSPort.isSelected());
		socksTransparentHTTPProxying.setEnabled(enableSOCKSProxy.isSelected());

		defaultSocksTransparentHTTPProxyPorts.setEnabled(enableSOCKSProxy.isSelected() &&
				socksTransparentHTTPProxying.isSelected());
		socksTransparentHTTPProxyPorts.setEnabled(enableSOCKSProxy.isSelected() &&
				socksTransparentHTTPProxying.isSelected());

		// get the proxy configuration
		proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();

		// Port fields follow the dynamic boxes on each refresh; keeping the returned flag ensures
		// a static port is written only once.
		initedStaticHTTPPort = refreshPortField(httpProxyPort,
				proxyConfiguration.getHttpPort(),
				ctx.getProxyManager().getHttpPort(),
				dynamicHTTPPort, initedStaticHTTPPort);
		initedStaticSOCKSPort = refreshPortField(socksProxyPort,
				proxyConfiguration.getSocksPort(),
				ctx.getProxyManager().getSocksPort(),
				dynamicSOCKSPort, initedStaticSOCKSPort);

	}

/*-----------------------------------------------------------------------
	initPortField
-----------------------------------------------------------------------*/

	private boolean initPortField(JTextField fld, int profilePort, int runningPort,
			JCheckBox check, boolean isDynamic)
	{
		// Called once per box from loadConfig. A dynamic port shows the running proxy's port, or
		// leaves the field untouched when runningPort is -1; a static port shows the profile
		// value. The return value is true only when the static port was written.
		check.setSelected(isDynamic);
		// Listener registration happens here, so each box must pass through this only once or the
		// owner would be notified twice per click.
		check.addActionListener(proxySettingsPanel);
		if (isDynamic)
		{
			if (runningPort != -1)
			{
				fld.setText("" + runningPort);
			}
		}
		else fld.setText("" + profilePort);
		return !isDynamic;
	}

/*-----------------------------------------------------------------------
	refreshPortField
-----------------------------------------------------------------------*/

	private static boolean refreshPortField(JTextField fld, int profilePort, int runningPort,
			JCheckBox check, boolean initedStatic)
	{
		// Example: with the dynamic box ticked, the field shows the running port, say 53000, and
		// false is returned. Unticking it makes the next refresh write the saved profile port, say
		// 8888, and return true; after that, further refreshes keep whatever the user typed.
		if (check.isSelected())
		{
			if (runningPort != -1)
			{
				fld.setText("" + runningPort);
			}
			return false;
		}
		else
		{
			if (!initedStatic)
			{
				fld.setText("" + profilePort);
			}
			return true;
		}
	}

/*...........................................................................
 PUBLIC
	preSave
...........................................................................*/

	@Override
	public boolean preSave() throws SettingsException
	{
		// ensure port settings are numbers
		prefToInt("HTTP Proxy Port", httpProxyPort.getText());
		// An empty SOCKS port is let through while SOCKS is off or its port is dynamic.
		if (socksProxyPort.getText().length() > 0 || (enableSOCKSProxy.isSelected() && !dynamicSOCKSPort.isSelected()))
		{
			prefToInt("SOCKS Proxy Port", socksProxyPort.getText());
		}

		// ensure ports for SOCKS-based transparent proxying
		try
		{
			// Parsed here only to validate; save parses the same text again.
			parsePortList(socksTransparentHTTPProxyPorts.getText());
		}
		catch (NumberFormatException x)
		{
			// A bad token surfaces as NumberFormatException, whose message includes the text that
			// failed to parse, and is reported under the field's title.
			throw new SettingsException("SOCKS Transparent HTTP proxying ports",
					"Please check the list of ports, one of them is invalid:\n" + x.getMessage());
		}

		// return
		return true;
	}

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
		proxyConfiguration.setTransparentProxy(transparentProxy.isSelected());
		proxyConfiguration.setSupportsH2(supportsH2.isSelected());
		proxyConfiguration.setEnableSocksProxy(enableSOCKSProxy.isSelected());
		proxyConfiguration.setDynamicHttpPort(dynamicHTTPPort.isSelected());
		proxyConfiguration.setDynamicSocksPort(dynamicSOCKSPort.isSelected());
		// preSave can let an empty SOCKS port through when SOCKS is off or dynamic; prefToIntSafe,
		// not prefToInt, converts both fields here.
		proxyConfiguration.setHttpPort(prefToIntSafe(httpProxyPort.getText()));
		proxyConfiguration.setSocksPort(prefToIntSafe(socksProxyPort.getText()));
		proxyConfiguration.setSocksTransparentHttpProxying(
				socksTransparentHTTPProxying.isSelected());
		proxyConfiguration.setDefaultSocksTransparentPorts(
				defaultSocksTransparentHTTPProxyPorts.isSelected());

		// save list of transparent proxy ports
		int[][] ports = parsePortList(socksTransparentHTTPProxyPorts.getText());
		// parsePortList returns single ports in [0] and flat (low, high) range pairs in [1], the
		// same shapes loadConfig reads back.
		proxyConfiguration.setSocksTransparentPorts(ports[0]);
		proxyConfiguration.setSocksTransparentPortRanges(ports[1]);

		// done
		return ProxySettingsPanel.applySystemProxy();
	}

/*-----------------------------------------------------------------------
	parsePortList
-----------------------------------------------------------------------*/

	private static int[][] parsePortList(String src)
	{
		StringTokenizer tok;
		int[] ports, portRanges;
		int portCount, portRangeCount, ndx, p1, p2;
		String token;

		// Spaces around a hyphen are removed first so "8000 - 8100" stays one token; commas,
		// spaces, tabs and line breaks then separate the tokens.
		tok = new StringTokenizer(src.replaceAll("\\s*\\-\\s*", "-"), ", \t\r\n");
		// Each token yields at most one port or one range, so the token count bounds both arrays.
		// Ranges need two slots each, hence the shift, and copyOf trims the unused tails on
		// return.
		ports = new int[tok.countTokens()];
		portRanges = new int[tok.countTokens() << 1];		// (p1, p2) per range
		// Blank input gives zero tokens and therefore two empty arrays.
		portCount = portRangeCount = 0;
		while (tok.hasMoreTokens())
		{
			token = tok.nextToken();
			// A token without '-' is a single port. A token such as "-5" has '-' at index 0,
			// leaving an empty first half that fails to parse.
			if ((ndx = token.indexOf('-')) < 0)
			{
				ports[portCount++] = Integer.parseInt(token);
			}
			else
			{
				p1 = Integer.parseInt(token.substring(0, ndx));
				p2 = Integer.parseInt(token.substring(ndx + 1));
				// Endpoints are ordered, so "9000-8000" is stored as 8000, 9000. A token such as
				// "80-90-100" fails, because "90-100" is not a number.
				portRanges[portRangeCount++] = Math.min(p1, p2);
				portRanges[portRangeCount++] = Math.max(p1, p2);
			}
		}

		// return
		return new int[][]{
				Arrays.copyOf(ports, portCount),
				Arrays.copyOf(portRanges, portRangeCount)
		};
	}

}
