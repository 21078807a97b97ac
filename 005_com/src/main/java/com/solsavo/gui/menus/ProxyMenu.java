/*
 * Builds the whole proxy menu once, at construction, from the shared context and the main frame.
 * Four toggle items (recording, SSL proxying, throttling and breakpoints) each get an action
 * listener that flips the state. Each also gets a separate change listener that rewrites its text,
 * so the labels follow state changes from any source. Next come dialog actions taken from the
 * frame, one entry per proxy tool from the context, and a system-proxy checkbox for each platform
 * integration that reports itself available. Last are settings checkboxes whose checked state is
 * read live from the configuration.
 */
package com.solsavo.gui.menus;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.config.BooleanSetting;
import com.solsavo.gui.tools.CharlesGUITool;
import com.solsavo.gui.tools.ToolCheckBoxMenuItem;
import com.solsavo.gui.tools.breakpoints.IBreakpointsTool;
import com.solsavo.tools.spi.lib.CharlesTool;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class ProxyMenu extends JMenu {

    public ProxyMenu( String name, com.solsavo.gui.CharlesFrame frame) {
        super(name);
        final com.solsavo.CharlesContext context = com.solsavo.CharlesContext.getInstance();

        JMenuItem mi;
        final ProxyMenu menu = this;
        
        // Recording starts disabled. RecordingMenuEnabler turns it on when a session frame becomes
        // selected, and RecordingMenuItemUpdater switches its text between start and stop as the
        // proxy manager's recording session changes.
        mi = new JMenuItem(com.solsavo.i18n.BundleUtils.getString(Strings_.MENU_PROXY_RECORDING_START));
        mi.setEnabled(false);
        mi.setMnemonic(KeyEvent.VK_R);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        mi.addActionListener(new RecordingToggleListener(menu, frame));
        frame.addPropertyChangeListener(new RecordingMenuEnabler(menu, mi));
        CharlesContext.getInstance().getProxyManager().addPropertyChangeListener(new RecordingMenuItemUpdater(menu, mi, frame));
        add(mi);

        BooleanSetting sslProxying = context.getConfiguration().getSslProxying();
        // The initial label reflects the current SSL proxying setting, and later changes to its
        // decryptSSL property rewrite it. The mnemonic is P, while the accelerator is shortcut+L.
        mi = new JMenuItem(com.solsavo.i18n.BundleUtils.getString(sslProxying.isEnabled() ? Strings_.MENU_PROXY_SSLPROXYING_STOP : Strings_.MENU_PROXY_SSLPROXYING_START));
        mi.setMnemonic(KeyEvent.VK_P);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        mi.addActionListener(new ProxyToggleListener(menu, sslProxying, context));
        sslProxying.addPropertyChangeListener("decryptSSL", new SslProxyingTextUpdater(menu, mi));
        add(mi);

        // The item is labelled as start. ThrottleMenuTextUpdater switches the label whenever the
        // proxy manager fires a throttling change.
        mi = new JMenuItem(com.solsavo.i18n.BundleUtils.getString(Strings_.MENU_PROXY_THROTTLE_START));
        mi.setMnemonic(KeyEvent.VK_T);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        mi.addActionListener(new ProxyEnableToggleListener(menu, context));
        context.getProxyManager().addPropertyChangeListener("throttling", new ThrottleMenuTextUpdater(menu, mi));
        add(mi);

        IBreakpointsTool breakpoints = context.getTool(IBreakpointsTool.class);
        boolean bpo = breakpoints.isActive();
        // The label is chosen here from the tool's current state because
        // BreakpointsMenuTextUpdater only reacts to later activations. For example, a tool that is
        // already active gets the disable text.
        mi = new JMenuItem(bpo ? com.solsavo.i18n.BundleUtils.getString(Strings_.MENU_PROXY_BREAKPOINTS_DISABLE) : com.solsavo.i18n.BundleUtils.getString(Strings_.MENU_PROXY_BREAKPOINTS_ENABLE));
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        mi.addActionListener(new BreakpointsToggleListener(menu, breakpoints));
        breakpoints.addToolListener(new BreakpointsMenuTextUpdater(menu, mi));
        add(mi);

        addSeparator();

        add(frame.recordingSettingsAction);

        // Settings dialogs use the Shift variant of their toggle's accelerator: the SSL toggle is
        // shortcut+L and SSL settings is Shift+shortcut+L.
        add(frame.sslSettingsAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.SHIFT_DOWN_MASK));

        // Throttling settings use Shift+shortcut+T, paired with shortcut+T for the throttle toggle
        // above.
        add(new ProxyMenu$10(this, Strings_.TOOLS_THROTTLING_ACTION, frame)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.SHIFT_DOWN_MASK));


        // Null entries in the proxy tool list become separators. A breakpoints tool is added as a
        // plain item with its own action and accelerator, followed by a separator. Other GUI tools
        // get a checkbox item, and any other tool type is skipped.
        for (CharlesTool tool : context.getProxyTools()) {
            if (tool == null) {
                menu.addSeparator();
            } else if (tool instanceof IBreakpointsTool) {
                JMenuItem item = new JMenuItem(((IBreakpointsTool)tool).getAction());
                item.setAccelerator(((IBreakpointsTool)tool).getAccelerator());
                menu.add(item);
                menu.addSeparator();
            } else if (tool instanceof CharlesGUITool) {     
                menu.add(new ToolCheckBoxMenuItem((CharlesGUITool)tool, true));
            }
        }

        addSeparator();

        // The checkbox is added only when the integration reports itself available. The item
        // listener is also handed to the sync listener so that external changes can update the
        // checkbox without firing that listener.
        if (com.solsavo.windows.WindowsProxySettings.isAvailable()) {

            JCheckBoxMenuItem cbmi = new JCheckBoxMenuItem(com.solsavo.i18n.BundleUtils.getString(Strings_.MENU_PROXY_WINDOWS_PROXY));
            cbmi.setSelected(com.solsavo.windows.WindowsProxySettings.isEnabled());
            cbmi.setMnemonic(KeyEvent.VK_W);
            cbmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.SHIFT_DOWN_MASK));
            SystemProxyItemListener listener = new SystemProxyItemListener(menu);
            cbmi.addItemListener(listener);
            com.solsavo.windows.WindowsProxySettings.addListener(new WindowsProxyMenuSync(menu, cbmi, listener));

            add(cbmi);
        }

        // Same wiring for the macOS proxy setting, accessed through its singleton instance.
        if (com.solsavo.macos.MacOsProxySettings.isAvailable()) {
            JCheckBoxMenuItem cbmi = new JCheckBoxMenuItem(com.solsavo.i18n.BundleUtils.getString(Strings_.MENU_PROXY_MACOS_PROXY));
            cbmi.setSelected(com.solsavo.macos.MacOsProxySettings.getInstance().isEnabled());
            cbmi.setMnemonic(KeyEvent.VK_M);
            cbmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.SHIFT_DOWN_MASK));

            MacProxyItemListener listener = new MacProxyItemListener(menu);
            cbmi.addItemListener(listener);
            com.solsavo.macos.MacOsProxySettings.getInstance().addListener(new ProxyEnabledSyncListener(menu, cbmi, listener));
            add(cbmi);
        }

        // Same wiring for the Mozilla proxy controller, with Shift+shortcut+F as the accelerator.
        if (com.solsavo.mozilla.ProxyController.isAvailable()) {
            JCheckBoxMenuItem cbmi = new JCheckBoxMenuItem(com.solsavo.i18n.BundleUtils.getString(Strings_.MENU_PROXY_MOZILLA_PROXY));
            cbmi.setSelected(com.solsavo.mozilla.ProxyController.isEnabled());
            cbmi.setMnemonic(KeyEvent.VK_F);
            cbmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.SHIFT_DOWN_MASK));
            ProxyMenuItemListener listener = new ProxyMenuItemListener(menu);
            cbmi.addItemListener(listener);
            com.solsavo.mozilla.ProxyController.addListener(new EnabledSyncListener(menu, cbmi, listener));
            add(cbmi);
        }

        addSeparator();

        add(frame.proxySettingsAction);
        add(frame.dnsSettingsAction);
        add(frame.accessControlSettingsAction);

        // Each model overrides isSelected to read the configuration every time Swing asks. The
        // check mark therefore follows the current setting instead of a stored toggle flag, while
        // a click still runs the frame's settings action.
        final JCheckBoxMenuItem externalProxy = new JCheckBoxMenuItem(frame.externalProxySettingsAction);
        externalProxy.setModel(new javax.swing.JToggleButton.ToggleButtonModel() {
            @Override
            public boolean isSelected() {
                return context.getConfiguration().getExternalProxySettings().isEnabled();
            }
        });

        add(externalProxy);

        final JCheckBoxMenuItem externalDns = new JCheckBoxMenuItem(frame.externalDnsResolverSettingsAction);
        externalDns.setModel(new javax.swing.JToggleButton.ToggleButtonModel() {
            @Override
            public boolean isSelected() {
                return context.getConfiguration().getExternalDnsResolverSettings().isEnabled();
            }
        });

        add(externalDns);

        final JCheckBoxMenuItem remoteControl = new JCheckBoxMenuItem(frame.remoteControlSettingsAction);
        remoteControl.setModel(new javax.swing.JToggleButton.ToggleButtonModel() {
            @Override
            public boolean isSelected() {
                return context.getConfiguration().getRemoteControlSettings().isEnabled();
            }
        });

        add(remoteControl);
    }

    /**
     * Reports a fixed error message through the context's error method.
     */
    public static void showProxyServersInactiveError() {
        com.solsavo.CharlesContext.getInstance().error("One or more of the required proxy servers are not currently active. Please check the Proxy Settings.");
    }

}
