package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.ProxySettings;
import com.solsavo.mozilla.MozillaProxySettings;
import com.solsavo.macos.MacOSManager;
import com.solsavo.windows.WindowsProxyManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Owns the five proxy settings sub-panels and is the listener that re-syncs their enabled states
 * whenever a registered checkbox or button fires.
 */
public class ProxySettingsPanel implements ActionListener, ItemListener {
    final ProxySettingsPanel$ProxiesPanel proxiesPanel = new ProxySettingsPanel$ProxiesPanel(this);

    private final ProxySettingsPanel$OptionsPanel optionsPanel = new ProxySettingsPanel$OptionsPanel(this);

    final ProxySettingsPanel$WindowsPanel windowsPanel = new ProxySettingsPanel$WindowsPanel(this);

    final ProxySettingsPanel$MacOSXPanel macOSXPanel = new ProxySettingsPanel$MacOSXPanel(this);

    final ProxySettingsPanel$MozillaFirefoxPanel firefoxPanel = new ProxySettingsPanel$MozillaFirefoxPanel(this);

    public ProxySettingsPanel() {
        // Runs only after every field initializer, so all sub-panels exist. The integration
        // panels' updateForm reads proxiesPanel, which is still null while the fields are being
        // built.
        updateForms();
    }

    public final SettingsPanel[] getPanels() {
        List l = new ArrayList();

        l.add(proxiesPanel);
        l.add(optionsPanel);
        // Platform panels are only listed when available, but all of them are still constructed
        // and updated.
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
     * Re-applies the OS and browser proxy settings only while the proxy runs and has at least one
     * port bound (-1 means unbound). The running state is what the sub-panels' save() returns.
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
}
