/*
 * Builds the proxy settings pages and keeps their controls consistent: a Proxies page for the HTTP
 * and SOCKS ports, dynamic ports, HTTP/2, transparent proxying and the HTTP ports carried over
 * SOCKS; an Options page for bypass hosts; and integration pages for Windows, macOS and Firefox.
 * ProxySettingsPanel owns one instance of each page and is registered as item or action listener
 * on key checkboxes. Any toggle reruns updateForms, which re-derives the enabled state of controls
 * across pages. Each page's save writes its controls into the ProxyConfiguration held by ctx and
 * then pushes the change to the proxy manager or to the operating system and browser.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.ProxySettings;
import com.solsavo.Strings_;
import com.solsavo.config.IntegrationConfiguration;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.mozilla.MozillaProxySettings;
import com.solsavo.gui.lib.EnableAwareJLabel;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.macos.MacOSManager;
import com.solsavo.windows.WindowsProxyManager;
import com.xk72.util.StringUtils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Acts as the single listener for the pages' checkboxes; both listener methods ignore the event
 * and refresh every page, since one control can gate controls on another page.
 */
public class ProxySettingsPanel implements ActionListener, ItemListener {
    /**
     * Package-visible so the integration pages can read its SOCKS checkbox when saving and when
     * enabling their own controls.
     */
    final ProxiesPanel proxiesPanel = new ProxiesPanel(this);

    private final OptionsPanel optionsPanel = new OptionsPanel(this);

    /**
     * The three integration pages are built on every platform; getPanels only decides which are
     * shown, and updateForms refreshes all of them.
     */
    final WindowsPanel windowsPanel = new WindowsPanel(this);

    final MacOSXPanel macOSXPanel = new MacOSXPanel(this);

    final MozillaFirefoxPanel firefoxPanel = new MozillaFirefoxPanel(this);

    public ProxySettingsPanel() {
        // Runs after all five field initializers, so every page exists when the first refresh
        // cross-reads them; the page constructors only load values and never call updateForm
        // themselves.
        updateForms();
    }

    /**
     * Returns Proxies and Options always, followed by each integration page whose platform check
     * passes, in that fixed order; e.g. where only the macOS manager is available the result holds
     * three pages.
     */
    public final SettingsPanel[] getPanels() {
        List l = new ArrayList();

        l.add(proxiesPanel);
        l.add(optionsPanel);
        if (WindowsProxyManager.isNativeAvailable()) {
            l.add(windowsPanel);
        }
        if (MacOSManager.isAvailable()) {
            l.add(macOSXPanel);
        }
        if (MozillaProxySettings.hasExtensionProfiles()) {
            l.add(firefoxPanel);
        }

        return (SettingsPanel[])l.toArray(new SettingsPanel[l.size()]);
    }

    /**
     * The Options page is not refreshed, because its only control depends on no other control.
     */
    private void updateForms() {
        proxiesPanel.updateForm();
        windowsPanel.updateForm();
        macOSXPanel.updateForm();
        firefoxPanel.updateForm();
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        updateForms();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        updateForms();
    }

    /**
     * Reapplies the Windows, macOS and Linux proxy settings only while the proxy manager is
     * running and at least one of its HTTP or SOCKS ports is not -1; the return value is the
     * running flag, which ProxiesPanel.save and OptionsPanel.save pass back unchanged.
     */
    protected static boolean applyProxyChanges() {
        boolean running;

        if ((running = CharlesContext.getInstance().getProxyManager().isRunning())) {
            final int port = CharlesContext.getInstance().getProxyManager().getHttpPort();
            final int socksPort = CharlesContext.getInstance().getProxyManager().getSocksPort();
            if (port != -1 || socksPort != -1) {
                ProxySettings.applyWindowsProxy();
                ProxySettings.applyMacProxy();
                ProxySettings.applyLinuxProxy();
            }
        }

        return running;
    }

    /**
     * Shared form for an OS or browser integration: an enable checkbox whose initial state comes
     * from the live system rather than the stored configuration, plus HTTP/SOCKS choices and an
     * on-launch option that are stored in an IntegrationConfiguration.
     */
    static abstract class AbstractIntegrationPanel extends SettingsPanel {
        protected JCheckBox proxyEnabled;
        protected JCheckBox useHTTPProxy;
        protected JCheckBox useSOCKSProxy;
        protected JCheckBox enableProxyAtStartup;

        /**
         * The owning panel, used as the listener and to read the Proxies page's SOCKS checkbox.
         */
        final ProxySettingsPanel settingsPanel;

        AbstractIntegrationPanel(ProxySettingsPanel proxySettingsPanel, String proxyName) {
            super(proxyName);
            settingsPanel = proxySettingsPanel;
            proxyEnabled = new JCheckBox("Enable " + proxyName + " proxy");
            useHTTPProxy = new JCheckBox("Use HTTP proxy");
            useSOCKSProxy = new JCheckBox("Use SOCKS proxy");
            enableProxyAtStartup = new JCheckBox("Enable " + proxyName + " proxy on launch");
        }

        protected void init(IntegrationConfiguration intConf, boolean config) {
            // Values are loaded before the item listener is attached, so selecting the checkbox
            // here fires no refresh while the owning panel is still being constructed.
            configure(intConf, config);

            // Only the enable checkbox triggers a refresh; the HTTP and SOCKS choices affect no
            // other control.
            proxyEnabled.addItemListener(settingsPanel);

            JPanel intPnl = new JPanel(FormUtils.createInsetLayout());
            intPnl.add(proxyEnabled, "skip");
            UIUtils.styleCheckBox(proxyEnabled);
            intPnl.add(useHTTPProxy, "gap i, skip");
            UIUtils.styleCheckBox(useHTTPProxy);
            intPnl.add(useSOCKSProxy, "gap i, skip");
            UIUtils.styleCheckBox(useSOCKSProxy);
            intPnl.add(enableProxyAtStartup, "skip");
            UIUtils.styleCheckBox(enableProxyAtStartup);

            add(intPnl);
        }

        /**
         * config is the enable state, taken by subclasses from the live system; the other three
         * values come from the stored integration settings.
         */
        protected void configure(IntegrationConfiguration intConf, boolean config) {
            proxyEnabled.setSelected(config);
            useHTTPProxy.setSelected(intConf.isUseHTTP());
            useSOCKSProxy.setSelected(intConf.isUseSOCKS());
            enableProxyAtStartup.setSelected(intConf.isEnableAtStartup());
        }

        /**
         * Writes the HTTP/SOCKS choices and the on-launch flag into intConf, but not the enable
         * state, which is returned so the subclass can turn the system proxy on or off.
         */
        protected boolean save(IntegrationConfiguration intConf) {
            intConf.setUseHTTP(useHTTPProxy.isSelected());
            intConf.setUseSOCKS(useSOCKSProxy.isSelected());
            // A SOCKS choice is only kept while the Proxies page enables SOCKS; otherwise it is
            // swapped for HTTP, e.g. SOCKS chosen here with SOCKS disabled there stores useSOCKS
            // false and useHTTP true.
            if (!settingsPanel.proxiesPanel.enableSOCKSProxy.isSelected() && intConf.isUseSOCKS()) {
                intConf.setUseSOCKS(false);
                intConf.setUseHTTP(true);
            }
            intConf.setEnableAtStartup(enableProxyAtStartup.isSelected());
            return proxyEnabled.isSelected();
        }

        /**
         * The on-launch checkbox is never disabled; the SOCKS choice needs both this page's enable
         * checkbox and SOCKS turned on in the Proxies page.
         */
        public void updateForm() {
            useHTTPProxy.setEnabled(proxyEnabled.isSelected());
            useSOCKSProxy.setEnabled(proxyEnabled.isSelected() && settingsPanel.proxiesPanel.enableSOCKSProxy.isSelected());
        }
    }

    /**
     * The port fields follow the dynamic-port checkboxes: when dynamic they show the port the
     * proxy manager reports, when static they show the configured port.
     */
    static class ProxiesPanel extends SettingsPanel {
        /**
         * Package-visible because the integration pages gate their SOCKS choice on it.
         */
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
         * True while the port field holds the static port that was loaded, so later refreshes keep
         * the user's edits instead of resetting the field; false while the port is dynamic.
         */
        private boolean initedStaticHTTPPort;
        private boolean initedStaticSOCKSPort;

        final ProxySettingsPanel settingsPanel;

        ProxiesPanel(ProxySettingsPanel proxySettingsPanel) {
            super(BundleUtils.getString(Strings_.SETTINGS_PROXY_PROXIES_NAME));
            settingsPanel = proxySettingsPanel;
            setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_PROXIES_HELP));

            // The stored values are loaded before any listener is added, so loading fires no
            // refresh.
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

        /**
         * Copies a configuration into the controls without saving it; used for the stored
         * configuration at construction and for a fresh default configuration by Restore Defaults.
         */
        private void applyConfiguration(ProxyConfiguration proxyConfiguration) {
            transparentProxy.setSelected(proxyConfiguration.isTransparentProxy());
            supportsH2.setSelected(proxyConfiguration.isSupportsH2());
            enableSOCKSProxy.setSelected(proxyConfiguration.isEnableSOCKSProxy());
            initedStaticHTTPPort = initPort(httpProxyPort, proxyConfiguration.getPort(),
                                                                            ctx.getProxyManager().getHttpPort(),
                                                                            dynamicHTTPPort, proxyConfiguration.getDynamicHTTPPort());
            initedStaticSOCKSPort = initPort(socksProxyPort, proxyConfiguration.getSOCKSPort(),
                                                                             ctx.getProxyManager().getSocksPort(),
                                                                             dynamicSOCKSPort, proxyConfiguration.getDynamicSOCKSPort());
            socksTransparentHTTPProxying.setSelected(proxyConfiguration.isEnableSOCKSTransparentHTTPProxying());
            defaultSocksTransparentHTTPProxyPorts.setSelected(proxyConfiguration.getDefaultSOCKSTransparentHTTPProxyPorts());
            // Joins single ports and then ranges into one comma-separated list, e.g. singles
            // {8080} and ranges {9000, 9010} give "8080, 9000-9010", the same syntax parsePorts
            // reads back.
            StringBuilder sb = new StringBuilder();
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
                // Ranges are flat (min, max) pairs, so the loop reads each pair from its second
                // element; an unpaired last element is skipped.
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

        /**
         * These only change checkboxes; the integration configurations are written when those
         * pages are saved.
         */
        private static void selectHttpProxy(AbstractIntegrationPanel intPnl) {
            intPnl.useHTTPProxy.setSelected(true);
            intPnl.useSOCKSProxy.setSelected(false);
        }

        static void selectSocksProxy(AbstractIntegrationPanel intPnl) {
            intPnl.useHTTPProxy.setSelected(false);
            intPnl.useSOCKSProxy.setSelected(true);
        }

        /**
         * Recomputes the enabled states from the checkboxes, then refreshes the port fields from
         * the saved port numbers and the ports the proxy manager currently reports.
         */
        public void updateForm() {
            httpProxyPort.setEnabled(!dynamicHTTPPort.isSelected());
            dynamicSOCKSPort.setEnabled(enableSOCKSProxy.isSelected());
            socksProxyPort.setEnabled(enableSOCKSProxy.isSelected() && !dynamicSOCKSPort.isSelected());
            socksTransparentHTTPProxying.setEnabled(enableSOCKSProxy.isSelected());
            defaultSocksTransparentHTTPProxyPorts
                    .setEnabled(enableSOCKSProxy.isSelected() && socksTransparentHTTPProxying.isSelected());
            socksTransparentHTTPProxyPorts.setEnabled(enableSOCKSProxy.isSelected() && socksTransparentHTTPProxying
                                                                                                                                                                    .isSelected());
            // Reads the stored configuration, not the controls, so the static port a field falls
            // back to is the last saved one.
            ProxyConfiguration pc = ctx.getConfiguration().getProxyConfiguration();
            initedStaticHTTPPort = refreshPort(httpProxyPort, pc.getPort(),
                                                                                 ctx.getProxyManager().getHttpPort(),
                                                                                 dynamicHTTPPort, initedStaticHTTPPort);
            initedStaticSOCKSPort = refreshPort(socksProxyPort, pc.getSOCKSPort(),
                                                                                    ctx.getProxyManager().getSocksPort(),
                                                                                    dynamicSOCKSPort, initedStaticSOCKSPort);
        }

        /**
         * Sets the dynamic checkbox, fills the field and returns the new init flag: with dynamic
         * on it shows the active port, or leaves the text as is when that is -1, and returns
         * false; otherwise it shows the configured port and returns true.
         */
        private boolean initPort(JTextField prefField, int port, int activePort, JCheckBox cb, boolean dynamicPort) {
            cb.setSelected(dynamicPort);
            // Removing before adding keeps exactly one registration, although applyConfiguration
            // runs again on every Restore Defaults.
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
         * Unlike initPort, writes the configured port only on the first refresh after the dynamic
         * checkbox is cleared; e.g. configured 8888 with dynamic on and active port 53211 shows
         * 53211 and returns false, clearing dynamic then shows 8888 and returns true, and a later
         * typed 9000 survives further refreshes.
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
            // The HTTP port text is always passed to prefToInt, whatever the other settings.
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
                // The NumberFormatException message names the rejected token and is passed on to
                // the user inside the SettingsException.
                throw new SettingsException("SOCKS Transparent HTTP proxying ports",
                                                                        "Please check the list of ports, one of them is invalid:\n"
                                                                        + e.getMessage());
            }
        }

        @Override
        public boolean save() {
            // Writes every control into the stored proxy configuration, asks the proxy manager to
            // apply it, and then reapplies the system settings through applyProxyChanges, whose
            // result is returned.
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
            // Index 0 holds the single ports and index 1 the flat range pairs.
            int[][] ports = parsePorts(socksTransparentHTTPProxyPorts.getText());
            proxyConfiguration.setSocksTransparentHTTPProxyPorts(ports[0]);
            proxyConfiguration.setSocksTransparentHTTPProxyPortRanges(ports[1]);
            ctx.getProxyManager().applyProxyConfiguration();

            return settingsPanel.applyProxyChanges();
        }

        // Returns the single ports and the ranges as flat (min, max) pairs.
        private static int[][] parsePorts(String portsString) {
            // Spaces around a dash are joined first, so "9000 - 9010" becomes the single token
            // "9000-9010" instead of three tokens, the middle one of which would fail to parse.
            portsString = portsString.replaceAll("\\s*\\-\\s*", "-");
            // Commas and whitespace both separate entries; e.g. "80,443 8000-8010" gives the
            // tokens 80, 443 and 8000-8010.
            StringTokenizer ports = new StringTokenizer(portsString, ", \t\r\n");
            // Each token yields either one single or one range pair, so the token count bounds the
            // singles and twice that bounds the range array; both are trimmed to their used length
            // at the end.
            int[] singles = new int[ports.countTokens()];
            int[] ranges = new int[singles.length << 1];
            int nuSingles = 0;
            int nextPortRange = 0;
            while (ports.hasMoreTokens()) {
                String p = ports.nextToken();
                int minus = p.indexOf('-');
                // A token with a leading dash such as "-5" has an empty left part and fails to
                // parse, and "1-2-3" fails on "2-3"; either way a NumberFormatException reaches
                // the caller.
                if (minus < 0) {
                    singles[nuSingles++] = Integer.parseInt(p);
                } else {
                    final int port1 = Integer.parseInt(p.substring(0, minus));
                    final int port2 = Integer.parseInt(p.substring(minus + 1));
                    // Endpoints may be given in either order; "9010-9000" is stored as 9000, 9010.
                    ranges[nextPortRange++] = Math.min(port1, port2);
                    ranges[nextPortRange++] = Math.max(port1, port2);
                }
            }
            // An empty or whitespace-only string yields two empty arrays.
            return new int[][]{Arrays.copyOf(singles, nuSingles), Arrays.copyOf(ranges, nextPortRange)};
        }
    }

    /**
     * Edits the hosts and domains that bypass the proxy, stored as the list split from the text
     * area.
     */
    static class OptionsPanel extends SettingsPanel {
        private final JTextArea bypassDomains = new JTextArea(3, 20);

        final ProxySettingsPanel settingsPanel;

        OptionsPanel(ProxySettingsPanel proxySettingsPanel) {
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
                    // The scheme is cut first, so the colon of "://" is not taken for a port
                    // separator, which would leave only the scheme.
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
            // After any correction the field is rewritten with the cleaned entries and false is
            // returned, so the user sees the warning and the new values instead of the check
            // passing.
            if (show) {
                ExtendedJOptionPane.showMessage(this, "One or more of the bypass values you supplied included " +
                                                                                            "unnecessary information such as a protocol or port number.  Charles has automatically " +
                                                                                            "corrected these values.", getTitle() + " Warning", JOptionPane.WARNING_MESSAGE);
                bypassDomains.setText(StringUtils.join(domains));
                return false;
            }
            return super.preSave();
        }

        @Override
        public boolean save() {
            ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();
            proxyConfiguration.setBypassDomains(StringUtils.split(bypassDomains.getText()));
            return settingsPanel.applyProxyChanges();
        }
    }

    /**
     * The enable state is read from the live Windows proxy setting; save turns the Windows proxy
     * on with the stored choices or disables it, and always returns true.
     */
    static class WindowsPanel extends AbstractIntegrationPanel {
        final ProxySettingsPanel settingsPanel;

        WindowsPanel(ProxySettingsPanel proxySettingsPanel) {
            super(proxySettingsPanel, BundleUtils.getString(Strings_.SETTINGS_PROXY_WINDOWS_NAME));
            settingsPanel = proxySettingsPanel;
            setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_WINDOWS_HELP));
            init(ctx.getConfiguration().getProxyConfiguration().getWindowsConfiguration(), WindowsProxyManager.isProxyEnabled());
        }

        @Override
        public boolean save() {
            if (save(ctx.getConfiguration().getProxyConfiguration().getWindowsConfiguration())) {
                ProxySettings.applyWindowsProxy();
            } else {
                WindowsProxyManager.disableProxy();
            }
            return true;
        }
    }

    static class MacOSXPanel extends AbstractIntegrationPanel {
        final ProxySettingsPanel settingsPanel;

        MacOSXPanel(ProxySettingsPanel proxySettingsPanel) {
            super(proxySettingsPanel, BundleUtils.getString(Strings_.SETTINGS_PROXY_MACOSX_NAME));
            settingsPanel = proxySettingsPanel;
            final IntegrationConfiguration integrationConfiguration = ctx.getConfiguration().getProxyConfiguration().getMacOSXConfiguration();
            // Without the macOS manager the checkbox starts unchecked.
            final boolean enabled = MacOSManager.isAvailable() ? MacOSManager.getInstance().isProxyEnabled() : false;
            init(integrationConfiguration, enabled);
            setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_MACOSX_HELP));
        }

        @Override
        public boolean save() {
            final ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();
            setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_MACOSX_HELP));
            final boolean enabled = save(proxyConfiguration.getMacOSXConfiguration());
            // Without the manager the integration choices are still stored, but nothing is applied
            // to the system.
            if (MacOSManager.isAvailable()) {
                if (enabled) {
                    ProxySettings.applyMacProxy();
                } else {
                    MacOSManager.getInstance().restoreProxies();
                }
            }
            return true;
        }
    }

    /**
     * Adds an optional manual profile path, highlighted when manual is on and no profiles are
     * found there.
     */
    static class MozillaFirefoxPanel extends AbstractIntegrationPanel {
        private final JCheckBox manualProfile = new JCheckBox("Manually choose profile path");
        final JTextField profilePath = new JTextField();
        private final JButton chooseProfilePath = new JButton("Choose…");
        /**
         * Captured from the field as built, before any red highlight, so updateProfilePathColor
         * can restore it.
         */
        private final Color profilePathBackground;

        final ProxySettingsPanel settingsPanel;

        MozillaFirefoxPanel(ProxySettingsPanel proxySettingsPanel) {
            super(proxySettingsPanel, BundleUtils.getString(Strings_.SETTINGS_PROXY_MOZILLA_NAME));
            settingsPanel = proxySettingsPanel;
            setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_MOZILLA_HELP));
            final ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();
            profilePathBackground = profilePath.getBackground();
            // A stored path, even an empty one, turns manual selection on; null means manual off.
            if (proxyConfiguration.getFirefoxProfilePath() != null) {
                manualProfile.setSelected(true);
                profilePath.setText(proxyConfiguration.getFirefoxProfilePath());
            } else {
                manualProfile.setSelected(false);
            }
            // Listeners are added after the stored values are set, so loading fires no refresh or
            // document event to them.
            manualProfile.addItemListener(proxySettingsPanel);
            chooseProfilePath.addActionListener(new FirefoxProfileBrowseListener(this));
            profilePath.getDocument().addDocumentListener(new FirefoxProfileDocumentListener(this));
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
            // With manual off the stored path becomes null, so the next load starts with manual
            // unchecked.
            if (!manualProfile.isSelected()) {
                proxyConfiguration.setFirefoxProfilePath((String)null);
            } else {
                proxyConfiguration.setFirefoxProfilePath(profilePath.getText());
            }
            // Enabling goes through ProxySettings.applyLinuxProxy and disabling through
            // MozillaProxySettings.disable; the method returns true either way.
            if (enabled) {
                ProxySettings.applyLinuxProxy();
            } else {
                MozillaProxySettings.disable();
            }
            return true;
        }

        /**
         * Red marks a manual path whose text is null or that MozillaProxySettings.hasProfilesIn
         * rejects; in every other case, including manual off, the original background comes back.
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
                // Turning manual off discards the typed path, so re-enabling it starts empty.
                profilePath.setText(null);
                profilePath.setEnabled(false);
                chooseProfilePath.setEnabled(false);
            }
            // Runs last so the color reflects the text just cleared or kept.
            updateProfilePathColor();
        }
    }
}
