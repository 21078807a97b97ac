/*
 * Builds the main window's Swing toolbar: a segmented Structure/Sequence pair, push separators,
 * the Clear, Compose and Repeat action buttons, and toggle buttons for proxying, recording, SSL,
 * throttling and breakpoints, plus a purchase button while unregistered. Each toggle starts from
 * the current state read from its model, gets an item listener that sends clicks back to that
 * model, and registers a second listener on the model itself. Every button passes through
 * styleButton, which loads its icon with the platform style fixed in the constructor.
 */
package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.LicenseManager;
import com.solsavo.PlatformManager;
import com.solsavo.PlatformSupport;
import com.solsavo.ProxyManager;
import com.solsavo.gui.menus.HelpMenu;
import com.solsavo.gui.tools.breakpoints.IBreakpointsTool;
import com.solsavo.gui.utils.IconLoader;
import com.solsavo.gui.utils.UIUtils;

import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;
import org.violetlib.vaquaclient.SegmentedControlBuilder;

public final class ToolbarHost
{
  /** Platform-specific style passed along with the icon name when loading button icons. */
  private final String toolbarStyle;

  /**
   * Constructor.
   */
  public ToolbarHost()
  {
    // Chosen once per instance and passed to IconLoader for every button, so macOS icons use
    // "toolbar-macos" and all others use "toolbar".
    toolbarStyle = PlatformManager.isMac() ? "toolbar-macos" : "toolbar";
  }

  private static void addPushSeparator(JToolBar toolBar)
  {
    // In MigLayout the "push" constraint lets this separator's cell take the spare width, which
    // spreads the groups on either side of it apart.
    toolBar.add(new JToolBar.Separator(), "push");
  }

  /**
   * Creates the default toolbar.
   * @param frame CharlesFrame
   * @return JToolBar
   */
  public final JToolBar createToolBar(CharlesFrame frame)
  {
    JToolBar toolBar = new JToolBar();
    boolean macOS = PlatformManager.isMac();
    // Insets are top, left, bottom, right; macOS gets 5 on top and 0 below, other platforms 2 and
    // 2, with "r" meaning MigLayout's related gap.
    LC lc = macOS ?
            new LC().insets("5", "r", "0", "r").gridGap("r", "r") :
            new LC().insets("2", "r", "2", "r").gridGap("r", "r");
    toolBar.setLayout(new MigLayout(lc));
    toolBar.setFloatable(false);

    UIUtils.styleToolBar(toolBar);

    CharlesContext ctx = CharlesContext.getInstance();
    ProxyManager proxyManager = ctx.getProxyManager();

    ToolbarHost th = this;

    // Structure/Sequence split button.
    Action structure = frame.getActionSwitchboard().structureAction;
    Action sequence = frame.getActionSwitchboard().sequenceAction;

    SegmentedControlBuilder scb = new SegmentedControlBuilder("textured", true, "large", 0);
    scb.add(th.createToggleButton(structure, "Structure"));
    scb.add(th.createToggleButton(sequence, "Sequence"));

    toolBar.add(scb.build());

    addPushSeparator(toolBar);

    // Create all the important buttons
    toolBar.add(th.createButton(frame.getActionSwitchboard().clearAction, "Clear", "Clear"));
    JButton compose = th.createButton(frame.getActionSwitchboard().composeAction, "Compose", "Compose");
    JButton repeat = th.createButton(frame.getActionSwitchboard().repeatAction, "Repeat", "Repeat");
    toolBar.add(compose);
    toolBar.add(repeat);

    addPushSeparator(toolBar);

    // Show the Proxying (system proxy) button where platform support exists.
    JToggleButton proxyingToggle;

    PlatformSupport platformSupport = PlatformSupport.getInstance();
    // With no platform support there is no proxying button at all, and the later null check skips
    // adding it.
    if (platformSupport == null)
    {
        proxyingToggle = null;
    } else {
        String name = platformSupport.getDisplayName();

        boolean b = platformSupport.isEnabled();

        // The tooltip follows the current state; if the proxy is enabled it reads "Stop " plus the
        // display name, otherwise "Start " plus it.
        final JToggleButton button = th.createListenedToggleButton(
                new ProxyToggleListener(th, platformSupport), "Proxying", (b ? "Stop " : "Start ") + name,
                b);

        // ToggleButtonUpdater resets both selection and tooltip on every change, and it casts the
        // new value to Boolean.
        platformSupport.addListener(new ToggleButtonUpdater(th, button, name));

        proxyingToggle = button;
    }

    if (proxyingToggle != null)
    {
      toolBar.add(proxyingToggle);
    }

    CharlesFrame finalFrame = frame;
    ToolbarHost final1 = this;
    ProxyManager finalProxyManager = proxyManager;

    // Create the Record button.
    boolean recording = finalProxyManager.getRecordingSession() != null;

    // RecordToggleListener records into the selected frame's session only when that frame is a
    // SessionFrame; deselecting clears any recording session.
    final JToggleButton recordToggle = final1.createListenedToggleButton(
            new RecordToggleListener(final1, finalFrame, finalProxyManager), "Record", (recording ? "Stop" : "Start") + " Recording",
            recording);

    // Only changes to the "recordingSession" property reach this updater.
    proxyManager.addPropertyChangeListener("recordingSession", new RecordButtonUpdater(final1, recordToggle));

    // The record button is also tied to the frame's "selectedFrame" changes.
    frame.addPropertyChangeListener("selectedFrame", new SessionButtonEnabler(final1, recordToggle));

    toolBar.add(recordToggle);

    ProxyManager finalProxyManager1 = proxyManager;
    ToolbarHost final2 = this;

    // Create the SSL Proxying button.
    final com.solsavo.config.ProxyConfiguration config = CharlesContext.getInstance().getConfiguration().getProxyConfiguration();

    // The SSL button's initial state comes from the proxy configuration, and later "decryptSSL"
    // changes go to SslProxyingListener.
    boolean decryptSSL = config.isDecryptSSL();

    final JToggleButton sslToggle = final2.createListenedToggleButton(
            new ConfigurationToggleListener(final2, config, finalProxyManager1), "SSL", ((decryptSSL ? "Stop" : "Start") + " SSL Proxying"),
            decryptSSL);

    config.addPropertyChangeListener("decryptSSL", new SslProxyingListener(final2, sslToggle));

    toolBar.add(sslToggle);

    ToolbarHost final3 = this;
    ProxyManager finalProxyManager2 = proxyManager;
    boolean throttle = finalProxyManager2.isThrottling();

    // Create the Throttle button.
    final JToggleButton throttleToggle = final3.createListenedToggleButton(
            new ToggleStateListener(final3, finalProxyManager2), "Throttle", ((throttle ? "Stop" : "Start") + " Throttling"),
            throttle);

    proxyManager.addPropertyChangeListener("throttling", new ThrottlingListener(final3, throttleToggle));

    toolBar.add(throttleToggle);

    CharlesContext ctx1 = ctx;
    ToolbarHost final4 = this;

    // Create the Breakpoints button.
    IBreakpointsTool breakpointsTool = ctx1.getTool(IBreakpointsTool.class);

    // The tool is used without a null check, so a breakpoints tool must be registered in the
    // context before the toolbar is built.
    boolean breakpoints = breakpointsTool.isActive();

    final JToggleButton breakpointsToggle = final4.createListenedToggleButton(
            new BreakpointsItemListener(final4, breakpointsTool), "Breakpoints",
            (breakpoints ? "Disable" : "Enable") + " Breakpoints", breakpoints);

    breakpointsTool.addToolListener(new BreakpointsToolListener(final4, breakpointsToggle));

    toolBar.add(breakpointsToggle);

    // Added only while LicenseManager.isRegistered() returns false.
    if (!LicenseManager.isRegistered())
    {
      // The license is checked only while building, so the Buy button stays until the toolbar is
      // rebuilt.
      toolBar.add(createButton(HelpMenu.purchaseAction, "Buy", "Purchase a License"));
    }

    return toolBar;
  }

  // Creates a toggle button from an action, hiding the action text and using its short description as tooltip.
  private JToggleButton createToggleButton(Action action, String iconName)
  {
    JToggleButton button = new JToggleButton(action);

    // hideActionText stops Swing from copying the action's name into the button text, leaving only
    // the icon.
    button.putClientProperty("hideActionText", Boolean.TRUE);
    String name = (String) action.getValue(Action.NAME);
    String tooltip = (String) action.getValue(Action.SHORT_DESCRIPTION);

    return styleButton(button, iconName, tooltip);
  }

  // Creates a toggle button with the specified icon, tooltip and item listener.
  private JToggleButton createListenedToggleButton(
          ItemListener listener,
          String iconName,
          String tooltip,
          boolean selected)
  {
    JToggleButton button = new JToggleButton();

    // Set state and listener before styling.
    button.setSelected(selected);
    button.addItemListener(listener);
    return styleButton(button, iconName, tooltip);
  }

  // Creates a regular button
  private JButton createButton(Action action, String iconName, String tooltip)
  {
    JButton button = new JButton(action);

    // Same hideActionText setting as the toggle buttons, so the action's name never becomes
    // visible text.
    button.putClientProperty("hideActionText", Boolean.TRUE);

    return styleButton(button, iconName, tooltip);
  }

  // Apply common styling changes
  private <T extends AbstractButton> T styleButton(@NonNull T button, String iconName, String tooltip)
  {
    // Clearing the text makes the icon and tooltip the only visible labels, even for buttons built
    // from an action.
    button.setText(null);

    IconLoader.setButtonIcon(button, iconName, toolbarStyle);
    button.setToolTipText(tooltip);

    button.setVerticalTextPosition(SwingConstants.BOTTOM);
    button.setHorizontalTextPosition(SwingConstants.CENTER);

    // These client properties ask for a standalone segmented button; look and feels that do not
    // read them ignore them.
    button.putClientProperty("JButton.buttonType", "segmented");
    button.putClientProperty("JButton.segmentPosition", "only");
    if (UIUtils.isFlatLaf())
    {
      // Under FlatLaf each button gets a 6 pixel empty border on every side in place of its
      // default border.
      button.setBorder(new javax.swing.border.EmptyBorder(6, 6, 6, 6));
    }

    return button;
  }
}
