/*
 * Builds the main window's toolbar. The constructor picks an icon style name by platform. yFVT
 * fills a MigLayout toolbar with a segmented Structure/Sequence switch, then Clear, Compose and
 * Repeat buttons, then toggles for recording, SSL proxying, throttling and breakpoints. Each
 * toggle starts in the current state of its source, and a listener on that source updates it when
 * the state changes elsewhere. Clicks go to the item listeners UWKk, VVcL, pTfY and BDZn. Every
 * button passes through styleButton.
 */
package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.PlatformManager;
import com.solsavo.gui.menus.HelpMenu;
import com.solsavo.gui.tools.breakpoints.IBreakpointsTool;
import com.solsavo.gui.utils.UIUtils;

import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;
import org.violetlib.vaquaclient.SegmentedControlBuilder;

public final class IXdz {
	/**
	 * Chosen once per instance, then passed to Dcai.yFVT for every button's icon.
	 */
	private final String styleName;

	public IXdz() {
		if (PlatformManager.yFVT()) {
			this.styleName = "toolbar-macos";
		}
		else {
			this.styleName = "toolbar";
		}
	}

	public final JToolBar yFVT(final CharlesFrame frame) {
		final boolean macos = PlatformManager.yFVT();
		final JToolBar toolBar;
		(toolBar = new JToolBar()).setLayout(new MigLayout(macos ? new LC().insets("5", "r", "0", "r").gridGap("r", "r") : new LC().insets("2", "r", "2", "r").gridGap("r", "r")));
		toolBar.setFloatable(false);
		UIUtils.yFVT(toolBar);
		final CharlesContext instance = CharlesContext.getInstance();
		final com.solsavo.Syoq proxyManager = instance.getProxyManager();
		final SegmentedControlBuilder segmentedControlBuilder = new SegmentedControlBuilder("textured", true, "large", 0);
		segmentedControlBuilder.add(this.createToggleButton(frame.getActionSwitchboard().yFVT, "Structure"));
		segmentedControlBuilder.add(this.createToggleButton(frame.getActionSwitchboard().obqg, "Sequence"));
		toolBar.add(segmentedControlBuilder.build());
		// The "push" constraint lets each separator cell take the spare width, which spreads the
		// button groups across the bar.
		addSeparator(toolBar);
		toolBar.add(this.createButton(frame.getActionSwitchboard().JNdm, "Clear", "Clear"));
		final JButton composeButton = this.createButton(frame.getActionSwitchboard().sPDg, "Compose", "Compose");
		final JButton repeatButton = this.createButton(frame.getActionSwitchboard().HeVC, "Repeat", "Repeat");
		toolBar.add(composeButton);
		toolBar.add(repeatButton);
		addSeparator(toolBar);
		// Recording counts as on whenever sPDg() returns a non-null value.
		final boolean sessionRecording = proxyManager.sPDg() != null;
		// For example, with sPDg() non-null the button starts selected with the tooltip "Stop
		// Recording".
		final JToggleButton recordButton = this.createToggleButton(new UWKk(this, frame, proxyManager), "Record", (sessionRecording ? "Stop" : "Start") + " Recording", sessionRecording);
		// The listener watches the manager's "recordingSession" property so the button follows
		// recording started or stopped elsewhere.
		proxyManager.yFVT("recordingSession", new awbP(this, recordButton));
		// The button also listens to the frame's "selectedFrame" property, so changing the
		// selected frame reaches it too.
		frame.addPropertyChangeListener("selectedFrame", new wYfY(this, recordButton));
		toolBar.add(recordButton);
		final com.solsavo.config.xxcJ proxySettings = CharlesContext.getInstance().getConfiguration().yFVT();
		final boolean decryptSSL = proxySettings.hAlE();
		final JToggleButton sslButton = this.createToggleButton(new VVcL(this, proxySettings, proxyManager), "SSL", (decryptSSL ? "Stop" : "Start") + " SSL Proxying", decryptSSL);
		// DVEE updates the selection and tooltip whenever "decryptSSL" changes on the settings.
		proxySettings.addPropertyChangeListener("decryptSSL", new DVEE(this, sslButton));
		toolBar.add(sslButton);
		final boolean throttling = proxyManager.Czwf();
		final JToggleButton throttleButton = this.createToggleButton(new pTfY(this, proxyManager), "Throttle", (throttling ? "Stop" : "Start") + " Throttling", throttling);
		// The "throttling" property listener keeps this button in step with the manager.
		proxyManager.yFVT("throttling", new RUgz(this, throttleButton));
		toolBar.add(throttleButton);
		final IBreakpointsTool breakpointsTool = instance.getTool(IBreakpointsTool.class);
		final boolean active = breakpointsTool.isActive();
		// The wording differs here: an active tool gives a selected button with the tooltip
		// "Disable Breakpoints".
		final JToggleButton breakpointsButton = this.createToggleButton(new BDZn(this, breakpointsTool), "Breakpoints", (active ? "Disable" : "Enable") + " Breakpoints", active);
		breakpointsTool.addToolListener(new LpZI(this, breakpointsButton));
		toolBar.add(breakpointsButton);
		// The Buy button is added only when com.solsavo.xRyu.yFVT() returns false.
		if (!com.solsavo.xRyu.yFVT()) {
			toolBar.add(this.createButton(HelpMenu.purchaseAction, "Buy", "Purchase a License"));
		}
		return toolBar;
	}

	private static void addSeparator(final JToolBar toolBar) {
		toolBar.add(new JToolBar.Separator(), "push");
	}

	/**
	 * The tooltip comes from the action's ShortDescription, and the action's own text is hidden so
	 * that only the icon shows.
	 */
	private JToggleButton createToggleButton(final Action action, final String iconName) {
		final JToggleButton button;
		(button = new JToggleButton(action)).putClientProperty("hideActionText", Boolean.TRUE);
		final String s = (String)action.getValue("Name");
		return this.styleButton(button, iconName, (String)action.getValue("ShortDescription"));
	}

	private JToggleButton createToggleButton(final ItemListener listener, final String text, final String tooltip, final boolean selected) {
		final JToggleButton button;
		(button = new JToggleButton()).setSelected(selected);
		button.addItemListener(listener);
		return this.styleButton(button, text, tooltip);
	}

	private JButton createButton(final Action action, final String text, final String tooltip) {
		final JButton button;
		(button = new JButton(action)).putClientProperty("hideActionText", Boolean.TRUE);
		return this.styleButton(button, text, tooltip);
	}

	/**
	 * Sets text to null so only the icon shows. 3 and 0 are SwingConstants.BOTTOM and CENTER,
	 * which place any text below and centred.
	 */
	private <T extends AbstractButton> T styleButton(@NonNull final T button, final String text, final String tooltip) {
		button.setText(null);
		com.solsavo.gui.utils.Dcai.yFVT(button, text, this.styleName);
		button.setToolTipText(tooltip);
		button.setVerticalTextPosition(3);
		button.setHorizontalTextPosition(0);
		button.putClientProperty("JButton.buttonType", "segmented");
		button.putClientProperty("JButton.segmentPosition", "only");
		// When UIUtils.JNdm() is true, the look's border is replaced by a plain 6-pixel margin on
		// every side.
		if (UIUtils.JNdm()) {
			button.setBorder(new EmptyBorder(6, 6, 6, 6));
		}
		return button;
	}
}
