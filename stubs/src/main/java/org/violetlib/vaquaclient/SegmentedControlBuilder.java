// Stand-in for org.violetlib.vaquaclient.SegmentedControlBuilder (VAquaClient, served by no
// registry): lays the buttons out side by side as one group and marks them with the VAqua client
// properties, which the VAqua look and feel uses to draw them as one segmented control.
package org.violetlib.vaquaclient;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SegmentedControlBuilder {

	private final String style;
	private final boolean exclusive;
	private final String size;
	private final int spacing;
	private final List<AbstractButton> buttons = new ArrayList<>();

	/**
	 * @param style the segmented style, e.g. "textured"
	 * @param exclusive whether at most one button is selected at a time
	 * @param size the size variant, e.g. "large"
	 * @param spacing the gap between the buttons in pixels
	 */
	public SegmentedControlBuilder(String style, boolean exclusive, String size, int spacing) {
		this.style = style;
		this.exclusive = exclusive;
		this.size = size;
		this.spacing = spacing;
	}

	public void add(AbstractButton button) {
		buttons.add(button);
	}

	public JComponent build() {
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, spacing, 0));
		panel.setOpaque(false);
		final ButtonGroup group = exclusive ? new ButtonGroup() : null;
		for (int i = 0, n = buttons.size(); i < n; i++) {
			final AbstractButton b = buttons.get(i);
			b.putClientProperty("JButton.buttonType", "segmented" + Character.toUpperCase(style.charAt(0)) + style.substring(1));
			b.putClientProperty("JButton.segmentPosition", n == 1 ? "only" : i == 0 ? "first" : i == n - 1 ? "last" : "middle");
			b.putClientProperty("JComponent.sizeVariant", size);
			if (group != null) {
				group.add(b);
			}
			panel.add(b);
		}
		return panel;
	}
}
