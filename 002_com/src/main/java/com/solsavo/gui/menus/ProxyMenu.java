/*
 * Builds the proxy menu from groups added in a fixed order: toggles for recording, SSL proxying,
 * throttling and breakpoints; settings actions; the proxy tools; the system and browser proxy
 * checkboxes; and the remaining settings entries. Each toggle gets a click listener that writes to
 * its model and a second listener on that model, so its label or tick follows changes made
 * elsewhere. The three closing checkboxes instead read their tick straight from configuration.
 */
package com.solsavo.gui.menus;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.CharlesContext;
import com.solsavo.PlatformSupport;
import com.solsavo.Strings_;
import com.solsavo.mozilla.MozillaProxySettings;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.actions.CharlesShowDialogAction;
import com.solsavo.gui.settings.SettingsDialog;
import com.solsavo.gui.settings.ThrottleSettingsPanel;
import com.solsavo.gui.tools.CharlesGUITool;
import com.solsavo.gui.tools.ToolCheckBoxMenuItem;
import com.solsavo.gui.tools.breakpoints.IBreakpointsTool;
import com.solsavo.tools.spi.lib.CharlesTool;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class ProxyMenu extends JMenu
{
   public ProxyMenu(String name, final CharlesFrame charlesFrame)
   {
      super(name);
      // Captured by the three anonymous button models at the end, which read configuration through
      // it on every query.
      final CharlesContext instance = CharlesContext.getInstance();
      // Start / Stop recording
      JMenuItem recordingMenuItem = new JMenuItem(BundleUtils.getString(Strings_.MENU_PROXY_RECORDING_START));
      // Starts disabled, and nothing in this constructor enables it.
      recordingMenuItem.setEnabled(false);
      recordingMenuItem.setMnemonic('r');
      // getMenuShortcutKeyMaskEx gives the platform's menu modifier (Command on macOS, Control
      // elsewhere), so the shortcuts follow platform convention.
      recordingMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
      recordingMenuItem.addActionListener(new RecordingToggleListener(this, charlesFrame));
      charlesFrame.addPropertyChangeListener(new RecordingMenuEnabler(this, recordingMenuItem));
      CharlesContext.getInstance().getProxyManager().addPropertyChangeListener("recordingSession", new RecordingMenuItemListener(this, recordingMenuItem, charlesFrame));
      this.add(recordingMenuItem);
      // Enable / Disable SSL Proxying
      ProxyConfiguration proxyConfiguration = instance.getConfiguration().getProxyConfiguration();
      // The starting label follows isDecryptSSL: true gives the stop label and false the start
      // label. Later flips arrive through the decryptSSL listener.
      final JMenuItem sslProxyingMenuItem = new JMenuItem(proxyConfiguration.isDecryptSSL() ? BundleUtils.getString(Strings_.MENU_PROXY_SSLPROXYING_STOP) : BundleUtils.getString(Strings_.MENU_PROXY_SSLPROXYING_START));
      sslProxyingMenuItem.setMnemonic('p');
      // Plain L toggles SSL proxying while Shift+L below opens the SSL settings; T is split the
      // same way for throttling.
      sslProxyingMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
      sslProxyingMenuItem.addActionListener(new SettingToggleActionListener(this, proxyConfiguration, instance));
      proxyConfiguration.addPropertyChangeListener("decryptSSL", new SslProxyingMenuTextListener(this, sslProxyingMenuItem));
      add(sslProxyingMenuItem);
      // Throttling enable / disable
      final JMenuItem throttlingMenuItem = new JMenuItem(BundleUtils.getString(Strings_.MENU_PROXY_THROTTLE_START));
      throttlingMenuItem.setMnemonic('t');
      throttlingMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
      throttlingMenuItem.addActionListener(new ProxyEnabledToggleListener(this, instance));
      instance.getProxyManager().addPropertyChangeListener("throttling", new ThrottleMenuTextListener(this, throttlingMenuItem));
      add(throttlingMenuItem);
      // Enable / Disable Breakpoints
      final IBreakpointsTool breakpointsTool = instance.getTool(IBreakpointsTool.class);
      final JMenuItem breakpointsMenuItem = new JMenuItem(breakpointsTool.isActive() ? BundleUtils.getString(Strings_.MENU_PROXY_BREAKPOINTS_DISABLE) : BundleUtils.getString(Strings_.MENU_PROXY_BREAKPOINTS_ENABLE));
      breakpointsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
      breakpointsMenuItem.addActionListener(new BreakpointsToggleListener(this, breakpointsTool));
      // Keeps the label correct when breakpoints are switched from any other control, not just
      // this item.
      breakpointsTool.addToolListener(new BreakpointsMenuTextListener(this, breakpointsMenuItem));
      this.add(breakpointsMenuItem);
      // Proxying settings
      this.addSeparator();
      this.add(charlesFrame.recordingSettingsAction);
      this.add(charlesFrame.sslSettingsAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));
      // Each createDialog call builds a new SettingsDialog with a fresh ThrottleSettingsPanel.
      final CharlesShowDialogAction throttlingSettingsAction = new CharlesShowDialogAction(Strings_.TOOLS_THROTTLING_ACTION)
      {
         @Override
         public Window createDialog(final ActionEvent e)
         {
            return new SettingsDialog(charlesFrame, Strings_.TOOLS_THROTTLING_TITLE, new ThrottleSettingsPanel());
         }
      };
      this.add(throttlingSettingsAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));
      // Tools and their listeners
      for(CharlesTool tool : instance.getProxyTools())
      {
         // Entries from getProxyTools are added in order. A null entry becomes a separator, a
         // breakpoints tool adds its own action item plus a separator, a GUI tool becomes a
         // checkbox item, and any other tool type is skipped.
         if(tool == null)
         {
            this.addSeparator();
         }
         else if(tool instanceof IBreakpointsTool)
         {
            // This item is driven by the tool's own action and accelerator, separately from the
            // breakpoints toggle built above.
            final JMenuItem menuItem = new JMenuItem(((IBreakpointsTool) tool).getAction());
            menuItem.setAccelerator(((IBreakpointsTool) tool).getAccelerator());
            this.add(menuItem);
            this.addSeparator();
         }
         else if(tool instanceof CharlesGUITool)
         {
            this.add(new ToolCheckBoxMenuItem((CharlesGUITool) tool, true));
         }
      }
      this.addSeparator();
      
      // Set when either proxy section is entered, so the separator below appears only when at
      // least one of them could have added an entry.
      boolean hasTopSeparator = false;
      if(PlatformSupport.isSupported())
      {
         final PlatformSupport systemProxy = PlatformSupport.getInstance();
         // Support can be reported while getInstance returns null; the checkbox is then left out.
         if(systemProxy != null)
         {
            final JCheckBoxMenuItem checkBoxMenuItem = new JCheckBoxMenuItem(systemProxy.getDisplayName());
            checkBoxMenuItem.setSelected(systemProxy.isEnabled());
            checkBoxMenuItem.setMnemonic(systemProxy.getShortcutKey());
            checkBoxMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));
            // Two-way link: clicks on the item push the state to the system proxy, and the system
            // proxy's own change events push the selection back into the checkbox.
            checkBoxMenuItem.addItemListener(new ProxyEnabledItemListener(this, systemProxy));
            systemProxy.addListener(new CheckBoxSelectionListener(this, checkBoxMenuItem));
            this.add(checkBoxMenuItem);
         }
         hasTopSeparator = true;
      }
      if(MozillaProxySettings.hasExtensionProfiles())
      {
         final JCheckBoxMenuItem firefoxCheckbox = new JCheckBoxMenuItem(BundleUtils.getString(Strings_.MENU_PROXY_MOZILLA_PROXY));
         firefoxCheckbox.setSelected(MozillaProxySettings.isEnabled());
         firefoxCheckbox.setMnemonic('f');
         firefoxCheckbox.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));
         // Kept in a variable so EnabledPropertyListener can detach and re-attach exactly this
         // listener around programmatic updates.
         final ItemListener itemListener = new ProxyToggleItemListener(this);
         firefoxCheckbox.addItemListener(itemListener);
         // add property listener
         MozillaProxySettings.addListener(new EnabledPropertyListener(this, firefoxCheckbox, itemListener));
         this.add(firefoxCheckbox);
         hasTopSeparator = true;
      }
      if(hasTopSeparator)
      {
         this.addSeparator();
      }
      
      this.add(charlesFrame.proxySettingsAction);
      this.add(charlesFrame.dnsSettingsAction);
      this.add(charlesFrame.accessControlSettingsAction);
      // The action supplies the text and click handling, and the model swapped in below decides
      // the tick.
      final JCheckBoxMenuItem gatewayMenuItem = new JCheckBoxMenuItem(charlesFrame.externalProxySettingsAction);
      // a JToggleButton.ToggleButtonModel whose selection reflects whether the external proxy is enabled
      gatewayMenuItem.setModel(new JToggleButton.ToggleButtonModel()
      {
         @Override
         public boolean isSelected() {
            // Evaluated on every query, so the tick follows the external proxy configuration with
            // no listener. Calling setSelected on this model does not change what isSelected
            // returns.
            return instance.getConfiguration().getExternalProxyConfiguration().isEnabled();
         }
      });
      this.add(gatewayMenuItem);
      final JCheckBoxMenuItem externalDnsMenuItem = new JCheckBoxMenuItem(charlesFrame.externalDnsResolverSettingsAction);
      // Same pattern, with the tick read live from the external DNS resolver configuration.
      externalDnsMenuItem.setModel(new JToggleButton.ToggleButtonModel()
      {
         @Override
         public boolean isSelected()
         {
            return instance.getConfiguration().getExternalDnsResolverConfiguration().isEnabled();
         }
      });
      this.add(externalDnsMenuItem);
      final JCheckBoxMenuItem remoteControlMenuItem = new JCheckBoxMenuItem(charlesFrame.remoteControlSettingsAction);
      // Same pattern for the remote control configuration.
      remoteControlMenuItem.setModel(new JToggleButton.ToggleButtonModel()
      {
         @Override
         public boolean isSelected()
         {
            return instance.getConfiguration().getRemoteControlConfiguration().isEnabled();
         }
      });
      this.add(remoteControlMenuItem);
   }


   /**
    * Static, so listeners such as ProxyEnabledItemListener can report a failed proxy change
    * without a menu reference; the fixed message goes to CharlesContext.error.
    */
   public static void showInactiveProxyError()
   {
      CharlesContext.getInstance().error("One or more of the required proxy servers are not currently active. Please check the Proxy Settings.");
   }
}
