/*
 * Builds the main window's toolbar: a segmented Structure/Sequence pair, Clear, Compose and Repeat
 * push buttons, then Record, SSL, Throttle and Breakpoints toggles, and a Buy button when
 * unlicensed. Each toggle starts in the state read from the proxy manager, configuration or
 * breakpoints tool, and gets two listeners: an item listener that pushes clicks to that source and
 * a source listener given the button. Every button passes through styleButton, which applies the
 * platform style name chosen once in the constructor.
 */
package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.LicenseChecker;
import com.solsavo.PlatformManager;
import com.solsavo.ProxyManager;
import com.solsavo.config.BooleanSetting;
import com.solsavo.gui.menus.HelpMenu;
import com.solsavo.gui.tools.breakpoints.IBreakpointsTool;
import com.solsavo.gui.utils.ButtonStyler;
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

public final class FrameToolBar {

	/**
	 * Style key handed to ButtonStyler for every button; it is fixed at construction by the
	 * platform check.
	 */
	private final String styleName;
	
	public FrameToolBar() {
		if (PlatformManager.isMac()) {
			styleName = "toolbar-macos";
		} else {
			styleName = "toolbar";
		}
	}
	
	public final JToolBar createToolBar(CharlesFrame frame) {
		boolean isMacOs = PlatformManager.isMac();
		JToolBar toolbar = new JToolBar();
		// macOS gets 5 top and 0 bottom insets, other platforms 2 and 2; sides and gaps use
		// MigLayout's related-gap unit.
		toolbar.setLayout(new MigLayout(
				isMacOs ?
						new LC().insets("5", "r", "0", "r").gridGap("r", "r") :
						new LC().insets("2", "r", "2", "r").gridGap("r", "r")));
		toolbar.setFloatable(false);
		UIUtils.styleToolBar(toolbar);
		CharlesContext charlesContext = CharlesContext.getInstance();
		ProxyManager proxyManager = charlesContext.getProxyManager();
		SegmentedControlBuilder builder = new SegmentedControlBuilder("textured", true, "large", 0); 
		builder.add(createToggleButton(frame.getActionSwitchboard().structureAction,
				"Structure"));
		builder.add(createToggleButton(frame.getActionSwitchboard().sequenceAction,
				"Sequence"));
		toolbar.add(builder.build());
		addPushSeparator(toolbar);
		toolbar.add(createButton(frame.getActionSwitchboard().clearAction,
				"Clear",
				"Clear"));
		JButton compose = createButton(frame.getActionSwitchboard().composeAction,
				"Compose",
				"Compose");
		JButton repeat = createButton(frame.getActionSwitchboard().repeatAction,
				"Repeat",
				"Repeat");
		toolbar.add(compose);
		toolbar.add(repeat);
		addPushSeparator(toolbar);
		// Recording counts as on whenever the proxy manager holds a recording session; this sets
		// both the initial selection and the Start/Stop wording of the tooltip.
		boolean recording = proxyManager.getRecordingSession() != null;
		JToggleButton recordButton = createToggleButton(
				new RecordingItemListener(this, frame, proxyManager),
				"Record",
				(recording ? "Stop" : "Start") + " Recording",
				recording);
		// The button hears recording-session changes made elsewhere, and is enabled only while the
		// frame's selectedFrame is a SessionFrame.
		proxyManager.addListener("recordingSession", new RecordingSessionListener(this, recordButton));
		frame.addPropertyChangeListener("selectedFrame", new SessionFrameEnabler(this, recordButton));
		toolbar.add(recordButton);
		BooleanSetting decryptSSLSetting = CharlesContext.getInstance().getConfiguration().getDecryptSsl();
		boolean decryptSSL = decryptSSLSetting.getValue();
		JToggleButton sslButton = createToggleButton(
				new SettingToggleListener(this, decryptSSLSetting, proxyManager),
				"SSL",
				(decryptSSL ? "Stop" : "Start") + " SSL Proxying",
				decryptSSL);
		decryptSSLSetting.addPropertyChangeListener("decryptSSL", new SslProxyButtonListener(this, sslButton));
		toolbar.add(sslButton);
		boolean throttling = proxyManager.isThrottling();
		JToggleButton throttlingButton = createToggleButton(
				new ThrottleToggleListener(this, proxyManager),
				"Throttle",
				(throttling ? "Stop" : "Start") + " Throttling",
				throttling);
		proxyManager.addListener("throttling", new ThrottlingPropertyListener(this, throttlingButton));
		toolbar.add(throttlingButton);
		IBreakpointsTool breakpointsTool = charlesContext.getTool(IBreakpointsTool.class);
		boolean breakpointsEnabled = breakpointsTool.isActive();
		JToggleButton breakpointsButton = createToggleButton(
				new BreakpointsItemListener(this, breakpointsTool),
				"Breakpoints",
				(breakpointsEnabled ? "Disable" : "Enable") + " Breakpoints",
				breakpointsEnabled);
		breakpointsTool.addToolListener(new BreakpointsToolListener(this, breakpointsButton));
		toolbar.add(breakpointsButton);
		if (!LicenseChecker.isLicensed()) {
			toolbar.add(createButton(HelpMenu.purchaseAction,
					"Buy",
					"Purchase a License"));
		}
		return toolbar;
	}
	
	/**
	 * The push constraint lets the separator's cell take the spare width, so the button groups on
	 * either side spread across the toolbar.
	 */
	private static void addPushSeparator(JToolBar toolbar) {
		toolbar.add(new JToolBar.Separator(), "push");
	}
	
	/**
	 * Builds a toggle bound to an action; hideActionText keeps the action's name off the button,
	 * and the tooltip comes from the action's short description.
	 */
	private JToggleButton createToggleButton(Action action, String themeIconName) {
		JToggleButton result = new JToggleButton(action);
		result.putClientProperty("hideActionText", Boolean.TRUE);
		String name = (String) action.getValue(Action.NAME);
		String tip = (String) action.getValue(Action.SHORT_DESCRIPTION);
		return styleButton(result, themeIconName, tip);
	}
	/**
	 * Selection is set before the listener is attached, so the initial state fires no ItemEvent
	 * that would, for example, start recording or throttling again.
	 */
	private JToggleButton createToggleButton(ItemListener listener, String themeIconName, String tooltip, boolean toggled) {
		JToggleButton result = new JToggleButton();
		result.setSelected(toggled);
		result.addItemListener(listener);
		String tip = tooltip;
		return styleButton(result, themeIconName, tip);
	}
	
	/**
	 * Push-button counterpart of the action-bound toggle, taking a caller-supplied tooltip instead
	 * of the action's description.
	 */
	private JButton createButton(Action action, String themeIconName, String tooltip) {
		JButton result = new JButton(action);
		result.putClientProperty("hideActionText", Boolean.TRUE);
		return styleButton(result, themeIconName, tooltip);
	}
	/**
	 * Clears any text, lets ButtonStyler set the look from themeIconName and styleName, and marks
	 * the button as a lone segment through client properties; the generic type hands back the
	 * caller's own button class.
	 */
	private <T extends AbstractButton> T styleButton(@NonNull T button, String themeIconName, String tooltip) {
		button.setText(null);
		ButtonStyler.style(button, themeIconName, this.styleName);
		button.setToolTipText(tooltip);
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.putClientProperty("JButton.buttonType", "segmented");
		button.putClientProperty("JButton.segmentPosition", "only");
		// Compact layouts get a 6-pixel empty border on each side.
		if (UIUtils.isCompactLayout()) {
			button.setBorder(new EmptyBorder(6, 6, 6, 6));
		}
		return button;
	}
	
}
