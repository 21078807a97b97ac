package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.gui.lib.EnableAwareJLabel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * HTTP and SOCKS listener settings, plus the ports tunnelled as HTTP over SOCKS.
 */
class ProxySettingsPanel$ProxiesPanel extends SettingsPanel {
	final JCheckBox enableSOCKSProxy = new JCheckBox("Enable SOCKS proxy");

	private final JCheckBox dynamicHTTPPort = new JCheckBox("Use a dynamic port");
	private final JCheckBox dynamicSOCKSPort = new JCheckBox("Use a dynamic port");

	private final JCheckBox socksTransparentHTTPProxying = new JCheckBox("Enable HTTP proxying over SOCKS");

	private final JCheckBox defaultSocksTransparentHTTPProxyPorts =
			new JCheckBox("Include default HTTP ports (80, 443, 8080, 8443)");

	private final JCheckBox transparentProxy = new JCheckBox("Enable transparent HTTP proxying");

	private final JCheckBox supportsH2 = new JCheckBox("Support HTTP/2");

	private final JTextField httpProxyPort = new JTextField(4);

	private final JTextField socksProxyPort = new JTextField(4);

	private final JTextField socksTransparentHTTPProxyPorts = new JTextField(20);

	/**
	 * True once the port field shows the stored static port. refreshPort then leaves it alone, so
	 * user edits survive later updateForm calls.
	 */
	private boolean initedStaticHTTPPort;
	private boolean initedStaticSOCKSPort;

	final ProxySettingsPanel settingsPanel;

	ProxySettingsPanel$ProxiesPanel(ProxySettingsPanel proxySettingsPanel) {
		super(BundleUtils.getString(Strings_.SETTINGS_PROXY_PROXIES_NAME));
		settingsPanel = proxySettingsPanel;
		setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_PROXIES_HELP));

		// Values are loaded before the item listeners are added. Otherwise setSelected would fire
		// updateForms while the parent's proxiesPanel field is still null.
		applyConfiguration(ctx.getConfiguration().getProxyConfiguration());

		enableSOCKSProxy.addItemListener(proxySettingsPanel);
		socksTransparentHTTPProxying.addItemListener(proxySettingsPanel);

		JButton resetBtn = new JButton("Restore Defaults");
		JButton httpBtn = new JButton("HTTP Proxy Mode");
		JButton socksBtn = new JButton("SOCKS Proxy Mode");
		// Restore Defaults shows the settings of a fresh proxy configuration (saved on OK only).
		resetBtn.addActionListener(e -> {
			applyConfiguration(new ProxyConfiguration());
			updateForm();
		});
		// HTTP Proxy Mode: the operating system and browser integrations use the HTTP proxy.
		httpBtn.addActionListener(e -> {
			selectHttpProxy(settingsPanel.windowsPanel);
			selectHttpProxy(settingsPanel.macOSXPanel);
			selectHttpProxy(settingsPanel.firefoxPanel);
		});
		socksBtn.addActionListener(new EnableSocksActionListener(this));

		UIUtils.styleTextField(httpProxyPort);
		UIUtils.styleTextField(socksProxyPort);
		UIUtils.styleTextField(socksTransparentHTTPProxyPorts);

		JPanel httpPnl = new JPanel(FormUtils.createInsetLayout());
		UIUtils.setGroupBoxTitle(httpPnl, "HTTP Proxy");
		httpPnl.add(new EnableAwareJLabel("Port:", httpProxyPort), "label, grow 0, split 3");
		httpPnl.add(httpProxyPort);
		httpPnl.add(dynamicHTTPPort, "grow 0");
		UIUtils.styleCheckBox(dynamicHTTPPort);
		httpPnl.add(supportsH2, "grow 0, split 2");
		UIUtils.styleCheckBox(supportsH2);
		httpPnl.add(transparentProxy, "span");
		UIUtils.styleCheckBox(transparentProxy);

		add(httpPnl);

		JPanel socksPnl = new JPanel(FormUtils.createInsetLayout());
		UIUtils.setGroupBoxTitle(socksPnl, "SOCKS Proxy");
		socksPnl.add(enableSOCKSProxy);
		UIUtils.styleCheckBox(enableSOCKSProxy);
		socksPnl.add(new EnableAwareJLabel("Port:", socksProxyPort), "label, grow 0, split 3");
		socksPnl.add(socksProxyPort);
		socksPnl.add(dynamicSOCKSPort, "grow 0");
		UIUtils.styleCheckBox(dynamicSOCKSPort);

		socksPnl.add(socksTransparentHTTPProxying);
		UIUtils.styleCheckBox(socksTransparentHTTPProxying);
		socksPnl.add(defaultSocksTransparentHTTPProxyPorts, "gap i");
		UIUtils.styleCheckBox(defaultSocksTransparentHTTPProxyPorts);
		socksPnl.add(new EnableAwareJLabel("Ports:", socksTransparentHTTPProxyPorts), "gap i, label, grow 0, split 2");
		socksPnl.add(socksTransparentHTTPProxyPorts);

		add(socksPnl);

		JPanel buttonPnl = new JPanel(new MigLayout("center, ins 0"));
		buttonPnl.add(resetBtn, "grow 0, split 3, wmin button");
		buttonPnl.add(httpBtn, "grow 0, wmin button");
		buttonPnl.add(socksBtn, "grow 0, wmin button");
		add(buttonPnl);
	}

	private void applyConfiguration(ProxyConfiguration proxyConfiguration) {
		transparentProxy.setSelected(proxyConfiguration.isTransparentProxy());
		supportsH2.setSelected(proxyConfiguration.isSupportsH2());
		enableSOCKSProxy.setSelected(proxyConfiguration.isEnableSOCKSProxy());
		// In dynamic mode the field shows the port the running proxy actually bound. In static
		// mode it shows the stored port.
		initedStaticHTTPPort = initPort(httpProxyPort, proxyConfiguration.getPort(),
																		ctx.getProxyManager().getHttpPort(),
																		dynamicHTTPPort, proxyConfiguration.getDynamicHTTPPort());
		initedStaticSOCKSPort = initPort(socksProxyPort, proxyConfiguration.getSOCKSPort(),
																		 ctx.getProxyManager().getSocksPort(),
																		 dynamicSOCKSPort, proxyConfiguration.getDynamicSOCKSPort());
		socksTransparentHTTPProxying.setSelected(proxyConfiguration.isEnableSOCKSTransparentHTTPProxying());
		defaultSocksTransparentHTTPProxyPorts.setSelected(proxyConfiguration.getDefaultSOCKSTransparentHTTPProxyPorts());
		StringBuilder sb = new StringBuilder();
		// Builds text such as "80, 443, 8000-8100": singles first, then ranges. parsePorts reads
		// this format back.
		if (proxyConfiguration.getSocksTransparentHTTPProxyPorts() != null) {
			for (int port : proxyConfiguration.getSocksTransparentHTTPProxyPorts()) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(port);
			}
		}
		if (proxyConfiguration.getSocksTransparentHTTPProxyPortRanges() != null) {
			int[] portRanges = proxyConfiguration.getSocksTransparentHTTPProxyPortRanges();
			// Ranges are flat (min, max) pairs and i points at each max. A trailing unpaired value
			// is skipped.
			for (int i = 1; i < portRanges.length; i += 2) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(portRanges[i - 1]);
				sb.append("-");
				sb.append(portRanges[i]);
			}
		}
		socksTransparentHTTPProxyPorts.setText(sb.toString());
	}

	private static void selectHttpProxy(ProxySettingsPanel$AbstractIntegrationPanel intPnl) {
		intPnl.useHTTPProxy.setSelected(true);
		intPnl.useSOCKSProxy.setSelected(false);
	}

	static void selectSocksProxy(ProxySettingsPanel$AbstractIntegrationPanel intPnl) {
		intPnl.useHTTPProxy.setSelected(false);
		intPnl.useSOCKSProxy.setSelected(true);
	}

	public void updateForm() {
		httpProxyPort.setEnabled(!dynamicHTTPPort.isSelected());
		dynamicSOCKSPort.setEnabled(enableSOCKSProxy.isSelected());
		// The SOCKS port is editable only with SOCKS on and dynamic off.
		socksProxyPort.setEnabled(enableSOCKSProxy.isSelected() && !dynamicSOCKSPort.isSelected());
		socksTransparentHTTPProxying.setEnabled(enableSOCKSProxy.isSelected());
		defaultSocksTransparentHTTPProxyPorts
				.setEnabled(enableSOCKSProxy.isSelected() && socksTransparentHTTPProxying.isSelected());
		socksTransparentHTTPProxyPorts.setEnabled(enableSOCKSProxy.isSelected() && socksTransparentHTTPProxying
																																								.isSelected());
		ProxyConfiguration pc = ctx.getConfiguration().getProxyConfiguration();
		initedStaticHTTPPort = refreshPort(httpProxyPort, pc.getPort(),
																			 ctx.getProxyManager().getHttpPort(),
																			 dynamicHTTPPort, initedStaticHTTPPort);
		initedStaticSOCKSPort = refreshPort(socksProxyPort, pc.getSOCKSPort(),
																				ctx.getProxyManager().getSocksPort(),
																				dynamicSOCKSPort, initedStaticSOCKSPort);
	}

	/**
	 * Also registers the checkbox with the parent, so toggling dynamic mode re-runs updateForms.
	 * Returns whether the field holds the stored static port. In dynamic mode with no bound port
	 * (-1), the text is left untouched.
	 */
	private boolean initPort(JTextField prefField, int port, int activePort, JCheckBox cb, boolean dynamicPort) {
		cb.setSelected(dynamicPort);
		cb.removeActionListener(settingsPanel);
		cb.addActionListener(settingsPanel);
		if (dynamicPort) {
			if (activePort != -1) {
				prefField.setText("" + activePort);
			}
			return false;
		} else {
			prefField.setText(port + "");
			return true;
		}
	}

	/**
	 * Dynamic mode always shows the live port. On the first refresh after switching to static, the
	 * stored port replaces it. Later refreshes keep whatever the user typed.
	 */
	private static boolean refreshPort(JTextField prefField, int port, int activePort,
																		 JCheckBox cb, boolean init) {
		if (cb.isSelected()) {
			if (activePort != -1) {
				prefField.setText("" + activePort);
			}
			return false;
		}
		if (!init) {
			prefField.setText(port + "");
			return true;
		} else {
			return true;
		}
	}

	@Override
	public boolean preSave() throws SettingsException {
		// The results are discarded. These calls only check the text ahead of save().
		prefToInt("HTTP Proxy Port", httpProxyPort.getText());
		// An empty SOCKS port is let through while SOCKS is off or its port is dynamic.
		if (socksProxyPort.getText().length() > 0 || (enableSOCKSProxy.isSelected() && !dynamicSOCKSPort.isSelected())) {
			prefToInt("SOCKS Proxy Port", socksProxyPort.getText());
		}
		try {
			// The port list is checked even when SOCKS is disabled.
			parsePorts(socksTransparentHTTPProxyPorts.getText());
			return true;
		} catch (NumberFormatException e) {
			throw new SettingsException("SOCKS Transparent HTTP proxying ports",
																	"Please check the list of ports, one of them is invalid:\n"
																	+ e.getMessage());
		}
	}

	@Override
	public boolean save() {
		ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();

		proxyConfiguration.setTransparentProxy(transparentProxy.isSelected());
		proxyConfiguration.setSupportsH2(supportsH2.isSelected());
		proxyConfiguration.setEnableSOCKSProxy(enableSOCKSProxy.isSelected());
		proxyConfiguration.setDynamicHTTPPort(dynamicHTTPPort.isSelected());
		proxyConfiguration.setDynamicSOCKSPort(dynamicSOCKSPort.isSelected());
		proxyConfiguration.setPort(prefToIntSafe(httpProxyPort.getText()));
		proxyConfiguration.setSOCKSPort(prefToIntSafe(socksProxyPort.getText()));
		proxyConfiguration.setEnableSOCKSTransparentHTTPProxying(socksTransparentHTTPProxying.isSelected());
		proxyConfiguration.setDefaultSOCKSTransparentHTTPProxyPorts(defaultSocksTransparentHTTPProxyPorts.isSelected());
		// The same text was already parsed in preSave, so no NumberFormatException is expected
		// here.
		int[][] ports = parsePorts(socksTransparentHTTPProxyPorts.getText());
		proxyConfiguration.setSocksTransparentHTTPProxyPorts(ports[0]);
		proxyConfiguration.setSocksTransparentHTTPProxyPortRanges(ports[1]);
		ctx.getProxyManager().applyProxyConfiguration();

		return settingsPanel.applyProxyChanges();
	}

	// Returns the single ports and the ranges as flat (min, max) pairs.
	private static int[][] parsePorts(String portsString) {
		// Joins "8000 - 8100" into one token, "8000-8100", before splitting on commas and
		// whitespace.
		portsString = portsString.replaceAll("\\s*\\-\\s*", "-");
		StringTokenizer ports = new StringTokenizer(portsString, ", \t\r\n");
		// The token count bounds both arrays, and each range needs two slots. For "80, 8000-8100"
		// there are 2 tokens, giving singles [80] and ranges [8000, 8100] after trimming. Empty
		// input gives two empty arrays.
		int[] singles = new int[ports.countTokens()];
		int[] ranges = new int[singles.length << 1];
		int nuSingles = 0;
		int nextPortRange = 0;
		while (ports.hasMoreTokens()) {
			String p = ports.nextToken();
			int minus = p.indexOf('-');
			if (minus < 0) {
				singles[nuSingles++] = Integer.parseInt(p);
			} else {
				// "-80" or "1-2-3" leaves a non-number on one side and throws
				// NumberFormatException.
				final int port1 = Integer.parseInt(p.substring(0, minus));
				final int port2 = Integer.parseInt(p.substring(minus + 1));
				// Reversed ranges are normalised, so "9000-8000" is stored as 8000, 9000.
				ranges[nextPortRange++] = Math.min(port1, port2);
				ranges[nextPortRange++] = Math.max(port1, port2);
			}
		}
		return new int[][]{Arrays.copyOf(singles, nuSingles), Arrays.copyOf(ranges, nextPortRange)};
	}
}
