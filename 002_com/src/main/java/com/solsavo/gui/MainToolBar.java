/*
 * Builds the main window's tool bar with a segmented Structure/Sequence switch,
 * Clear/Compose/Repeat buttons, and toggles for system proxying, recording, SSL proxying,
 * throttling and breakpoints, plus a purchase button when unlicensed. Each toggle is wired both
 * ways: an item listener pushes clicks into the model, and a property or tool listener writes
 * model changes back into the button's selection and tooltip. Every button passes through
 * styleButton, which replaces text with an icon in the layout style chosen by the constructor.
 */
package com.solsavo.gui;

import com.solsavo.ChangeTarget;
import com.solsavo.CharlesContext;
import com.solsavo.LicenseManager;
import com.solsavo.PlatformManager;
import com.solsavo.SystemProxySetting;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.gui.menus.HelpMenu;
import com.solsavo.gui.tools.breakpoints.IBreakpointsTool;
import com.solsavo.gui.utils.IconUtils;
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

public final class MainToolBar {

    /**
     * The style is fixed once per instance and used by styleButton for every button this instance
     * creates.
     */
    public MainToolBar() {
        if (PlatformManager.isMac()) {
            layoutStyle = "toolbar-macos";
        } else {
            layoutStyle = "toolbar";
        }

    }

    /**
     * Each call builds a new tool bar and also registers new listeners on the proxy manager,
     * configuration, frame and breakpoints tool.
     */
    public final JToolBar buildToolBar(CharlesFrame f) {
        boolean osx = PlatformManager.isMac();
        JToolBar toolbar = new JToolBar();
        if (osx) {
            // LC.insets takes top, left, bottom, right: macOS gets 5 on top and 0 below, other
            // platforms 2 on both, with the related gap "r" at the sides and between cells.
            toolbar.setLayout(new MigLayout((new LC()).insets("5", "r", "0", "r").gridGap("r", "r")));
        } else {
            toolbar.setLayout(new MigLayout((new LC()).insets("2", "r", "2", "r").gridGap("r", "r")));
        }

        // Turning off floating keeps the bar from being dragged out of the window.
        toolbar.setFloatable(false);

        UIUtils.styleToolBar(toolbar);
        CharlesContext ctx = CharlesContext.getInstance();
        final ChangeTarget pm = ctx.getProxyManager();

        final SegmentedControlBuilder builder = new SegmentedControlBuilder("textured", true, "large", 0);
        builder.add(createToggleButton(f.getActionSwitchboard().structureAction, "Structure"));
        builder.add(createToggleButton(f.getActionSwitchboard().sequenceAction, "Sequence"));

        toolbar.add(builder.build());

        // The "push" constraint lets each separator absorb spare width, so the view switch, the
        // action buttons and the toggles spread across the bar as separate groups.
        addPushSeparator(toolbar);

        toolbar.add(createButton(f.getActionSwitchboard().clearAction, "Clear", "Clear"));
        toolbar.add(createButton(f.getActionSwitchboard().composeAction, "Compose", "Compose"));
        toolbar.add(createButton(f.getActionSwitchboard().repeatAction, "Repeat", "Repeat"));

        addPushSeparator(toolbar);

        final SystemProxySetting sps = SystemProxySetting.getInstance();

        // The system proxy toggle is added only when a setting instance exists.
        if (sps != null) {
            final String proxyName = sps.getDisplayName();
            boolean enabled = sps.isEnabled();
            // The initial selection mirrors the current state; when enabled the tooltip is "Stop "
            // plus the display name, otherwise "Start " plus it, and ToggleButtonListener updates
            // both later.
            final JToggleButton tb = createListenerToggleButton(new ProxyMenuItemListener(this, sps), "Proxying", (enabled ? "Stop " : "Start ") + proxyName, enabled);
            sps.addChangeListener(new ToggleButtonListener(this, tb, proxyName));
            toolbar.add(tb);
        }

        // The button starts selected with "Stop Recording" only when a recording session exists;
        // later session changes reach RecordButtonUpdater and frame selection changes reach
        // SessionButtonEnabler.
        final JToggleButton recordButton = createListenerToggleButton(new SessionSelectionListener(this, f, pm), "Record", pm.getRecordingSession() == null ? "Start Recording" : "Stop Recording", pm.getRecordingSession() != null);
        pm.addPropertyChangeListener("recordingSession", new RecordButtonUpdater(this, recordButton));
        f.addPropertyChangeListener("selectedFrame", new SessionButtonEnabler(this, recordButton));
        toolbar.add(recordButton);

        ProxyConfiguration charlesConfig = ctx.getConfiguration().getProxyConfiguration();
        // With decryptSSL true the tooltip is "Stop SSL Proxying", otherwise "Start SSL Proxying";
        // later flips arrive through the decryptSSL listener.
        final JToggleButton sslButton = createListenerToggleButton(new ConfigurationToggleListener(this, charlesConfig, pm), "SSL", (charlesConfig.isDecryptSSL() ? "Stop" : "Start") + " SSL Proxying", charlesConfig.isDecryptSSL());
        charlesConfig.addPropertyChangeListener("decryptSSL", new SslProxyButtonListener(this, sslButton));
        toolbar.add(sslButton);

        // The proxy manager's throttling property drives this button; ThrottleButtonUpdater
        // rewrites its selection and tooltip on each change.
        final JToggleButton throttleButton = createListenerToggleButton(new ThrottleToggleListener(this, pm), "Throttle", (pm.isThrottling() ? "Stop" : "Start") + " Throttling", pm.isThrottling());
        pm.addPropertyChangeListener("throttling", new ThrottleButtonUpdater(this, throttleButton));
        toolbar.add(throttleButton);

        // The result is used without a null check, so the breakpoints tool must be registered in
        // the context before the tool bar is built.
        final IBreakpointsTool breakpointsTool = ctx.getTool(IBreakpointsTool.class);
        final JToggleButton breakpointsButton = createListenerToggleButton(new BreakpointsToolListener2(this, breakpointsTool), "Breakpoints", (breakpointsTool.isActive() ? "Disable" : "Enable") + " Breakpoints", breakpointsTool.isActive());
        breakpointsTool.addToolListener(new BreakpointsButtonListener(this, breakpointsButton));
        toolbar.add(breakpointsButton);

        if (!LicenseManager.isLicensed()) {
            toolbar.add(createButton(HelpMenu.purchaseAction, "Buy", "Purchase a License"));
        }


        return toolbar;
    }


    private static void addPushSeparator(JToolBar toolbar) {
        toolbar.add(new JToolBar.Separator(), "push");
    }

    /**
     * hideActionText keeps the action's name off the button so only the icon shows, and the
     * tooltip is taken from the action's short description.
     */
    private JToggleButton createToggleButton(Action action, String iconName) {
        JToggleButton button = new JToggleButton(action);
        button.putClientProperty("hideActionText", Boolean.TRUE);
        String name = (String) action.getValue("Name");
        return styleButton(button, iconName, (String) action.getValue("ShortDescription"));
    }

    /**
     * Selection is set before the listener is added, so setting the initial state fires no item
     * event into the model.
     */
    private JToggleButton createListenerToggleButton(ItemListener itemListener, String iconName, String toolTip, boolean selected) {
        JToggleButton button = new JToggleButton();
        button.setSelected(selected);
        button.addItemListener(itemListener);
        return styleButton(button, iconName, toolTip);
    }

    private JButton createButton(Action action, String iconName, String toolTip) {
        JButton button = new JButton(action);
        button.putClientProperty("hideActionText", Boolean.TRUE);
        return styleButton(button, iconName, toolTip);
    }

    /**
     * Text is cleared because the icon stands in for it, "only" marks the button as a standalone
     * segment, and the 6-pixel padding is applied only when UIUtils asks for it.
     */
    private <T extends AbstractButton> T styleButton(@NonNull T button, String iconName, String toolTip) {
        button.setText(null);
        IconUtils.applyIcon(button, iconName, layoutStyle);
        button.setToolTipText(toolTip);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.putClientProperty("JButton.buttonType", "segmented");
        button.putClientProperty("JButton.segmentPosition", "only");
        if (UIUtils.useButtonPadding()) {
            button.setBorder(new EmptyBorder(6, 6, 6, 6));
        }
        return button;
    }

    private final String layoutStyle;

}
